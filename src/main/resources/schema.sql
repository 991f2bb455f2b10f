-- Schema of the recommendation database for Apache Derby 10.14 (embedded).
--
-- Derby is database type 3 for the code (the Cloudscape dialect of PrefDBSQL).
-- Run it with Derby's ij from the repository root, connected to the database
-- of db.dburl in likeminds.properties (create=true attribute included), e.g.
--   java -cp derby.jar:derbytools.jar -Dij.database='<db.dburl>'
--        org.apache.derby.tools.ij src/main/resources/schema.sql
-- The file is also plain enough to be split on semicolons and run statement by
-- statement through JDBC: each statement ends with a semicolon at the end of a
-- line, no semicolon appears anywhere else (comments included), and comments
-- are whole lines starting with '--'.
--
-- Connect WITHOUT a user name (or as user APP): Derby's default schema is the
-- user name, and the code does not qualify its table names.
--
-- Names: tables the code names with an lps_ prefix carry that name, and the
-- config rows (lps_cfg.properties, db.table.name.*) map the code's logical
-- names onto them:
--   user_data, user_data_update     -> lps_user_data
--   item_data, item_data_update     -> lps_item_data
--   genre_data, genre_data_update   -> lps_genre_data
--   user_rating, user_rating_update -> lps_user_rating   (rating set user_rating)
--   trx_type                        -> lps_trx_type      (types of user_transaction)
-- The other tables keep the code's logical (default) names: item_genre,
-- user_selector, user_transaction, user_mentor, visit_list. The mentor pools and
-- the item-affinity output are named by config rows only.
--
-- Columns: ids INTEGER. Every time_stamp is BIGINT (the code binds times as
-- numbers). "year" is a quoted lower-case identifier, because PrefDataSource
-- writes the field name year as "year" for database type 3 (YEAR is reserved
-- in Derby). All other names are plain (upper-cased by Derby, matched by the
-- code's unquoted SQL). Columns are nullable unless a key needs NOT NULL.

-- Configuration rows (name/value) read by PrefDB at start, written by LpsConfig.
-- PrefAppLock and SifterLock keep their lock rows here too: value 'PrefAppLock'
-- or 'SifterLock', name = CURRENT TIMESTAMP, description = owner instance,
-- minvalue = lock number (bound with setInt), defaultvalue = lock instance,
-- time_stamp = heartbeat counter. No key on name: lock rows may repeat it.
CREATE TABLE lps_cfg (
    name          VARCHAR(512),
    value         VARCHAR(4000),
    description   VARCHAR(2048),
    minvalue      VARCHAR(512),
    defaultvalue  VARCHAR(512),
    time_stamp    BIGINT
);
CREATE INDEX lps_cfg_name ON lps_cfg (name);

-- Users. user_id is chosen by the code (max + 1), name is a random string for
-- users made from a resource id, resource_id holds the caller's user id
-- (Recommender, LmUserTranslator), mentor_type is 'A'/'a' archetype, 'z' user
-- zero, 'M'/'N' mentor or not (MentorPoolMgr), sift_pri is the sift priority
-- column named by <mentor set>.sift_pri and raised by <rating/transaction
-- set>.sift_pri, passwd_hint is the SifterLock owner column (its default name),
-- abs_cvg is the absolute coverage column (db.field.name.abs_cvg).
CREATE TABLE lps_user_data (
    user_id       INTEGER NOT NULL,
    name          VARCHAR(512),
    passwd        VARCHAR(512),
    num_item      INTEGER DEFAULT 0,
    time_stamp    BIGINT,
    mentor_type   VARCHAR(8),
    sift_pri      INTEGER DEFAULT 0,
    passwd_hint   VARCHAR(1024),
    resource_id   VARCHAR(1024),
    abs_cvg       DOUBLE,
    PRIMARY KEY (user_id)
);
CREATE INDEX lps_user_data_rid ON lps_user_data (resource_id);
CREATE INDEX lps_user_data_name ON lps_user_data (name);

-- Items. title is filled by the code with a random string for new items,
-- resource_id/resource_collection hold the caller's item id, ratability and
-- score are written by Buildstats, num_trx by Buildstats -updateabscvg
-- (db.field.name.num_trx). The last columns are free item fields for
-- Recommender's LMFilter.<field> item data and filters: they must be character
-- columns, since the filter SQL compares them with quoted literals.
CREATE TABLE lps_item_data (
    item_id              INTEGER NOT NULL,
    title                VARCHAR(2048),
    "year"               INTEGER,
    num_rtg              INTEGER DEFAULT 0,
    total_rtg            INTEGER DEFAULT 0,
    total_square_rtg     INTEGER DEFAULT 0,
    time_stamp           BIGINT,
    resource_id          VARCHAR(1024),
    resource_collection  VARCHAR(1024),
    ratability           INTEGER,
    score                DOUBLE,
    num_trx              INTEGER,
    category             VARCHAR(1024),
    brand                VARCHAR(1024),
    color                VARCHAR(1024),
    size                 VARCHAR(1024),
    price                VARCHAR(1024),
    author               VARCHAR(1024),
    description          VARCHAR(4000),
    PRIMARY KEY (item_id)
);
CREATE INDEX lps_item_data_rid ON lps_item_data (resource_id);
CREATE INDEX lps_item_data_title ON lps_item_data (title);

-- Genres (label = name, image = description) and their links to items and users.
CREATE TABLE lps_genre_data (
    genre_id      INTEGER NOT NULL,
    label         VARCHAR(1024),
    image         VARCHAR(2048),
    PRIMARY KEY (genre_id)
);

CREATE TABLE item_genre (
    item_id       INTEGER NOT NULL,
    genre_id      INTEGER NOT NULL,
    time_stamp    BIGINT
);
CREATE INDEX item_genre_item ON item_genre (item_id);

CREATE TABLE user_selector (
    user_id       INTEGER NOT NULL,
    genre_id      INTEGER NOT NULL,
    op            INTEGER
);
CREATE INDEX user_selector_user ON user_selector (user_id);

-- Rating set user_rating (user_rating.table = lps_user_rating), the value
-- column is the set's attribute field, default name rating.
CREATE TABLE lps_user_rating (
    user_id       INTEGER NOT NULL,
    item_id       INTEGER NOT NULL,
    rating        INTEGER,
    time_stamp    BIGINT
);
CREATE INDEX lps_user_rating_user ON lps_user_rating (user_id, item_id);
CREATE INDEX lps_user_rating_item ON lps_user_rating (item_id);

-- Transaction set user_transaction (also the item-affinity input). No key:
-- trx_id is often 0 for every row (user zero's rows, rows added without one).
CREATE TABLE user_transaction (
    user_id       INTEGER NOT NULL,
    item_id       INTEGER NOT NULL,
    trx_id        INTEGER,
    type_id       INTEGER,
    value         DOUBLE,
    adj_count     DOUBLE,
    time_stamp    BIGINT
);
CREATE INDEX user_transaction_user ON user_transaction (user_id);
CREATE INDEX user_transaction_item ON user_transaction (item_id);

-- Transaction types of user_transaction (user_transaction.type = lps_trx_type).
-- Column order matters: LmTrxTypeInfo reads "select *" by position
-- (id, name, adjusted total, total, decay weight, mentor weight, flags).
-- type_adj_total and type_total are written by Buildstats (user zero).
CREATE TABLE lps_trx_type (
    type_id         INTEGER NOT NULL,
    type_name       VARCHAR(254) NOT NULL,
    type_adj_total  DOUBLE DEFAULT 0,
    type_total      DOUBLE DEFAULT 0,
    decay_weight    DOUBLE DEFAULT 1,
    mentor_weight   DOUBLE DEFAULT 1,
    proc_flags      INTEGER DEFAULT 0,
    PRIMARY KEY (type_id)
);

-- Mentor set user_mentor (preference engine) and its mentor pool.
CREATE TABLE user_mentor (
    user_id         INTEGER NOT NULL,
    mentor_user_id  INTEGER NOT NULL,
    value           DOUBLE,
    time_stamp      BIGINT
);
CREATE INDEX user_mentor_user ON user_mentor (user_id);
CREATE INDEX user_mentor_mentor ON user_mentor (mentor_user_id);

CREATE TABLE user_mentor_pool (
    user_id         INTEGER NOT NULL,
    mentor_quality  INTEGER,
    mentor_count    INTEGER,
    time_stamp      BIGINT
);
CREATE INDEX user_mentor_pool_user ON user_mentor_pool (user_id);

-- Mentor set trx_mentor (clickstream engine) and its mentor pool.
CREATE TABLE lps_trx_mentor (
    user_id         INTEGER NOT NULL,
    mentor_user_id  INTEGER NOT NULL,
    value           DOUBLE,
    time_stamp      BIGINT
);
CREATE INDEX lps_trx_mentor_user ON lps_trx_mentor (user_id);
CREATE INDEX lps_trx_mentor_mentor ON lps_trx_mentor (mentor_user_id);

CREATE TABLE trx_mentor_pool (
    user_id         INTEGER NOT NULL,
    mentor_quality  INTEGER,
    mentor_count    INTEGER,
    time_stamp      BIGINT
);
CREATE INDEX trx_mentor_pool_user ON trx_mentor_pool (user_id);

-- Visit list written by Buildvisit, read by the items-to-rate lists.
CREATE TABLE visit_list (
    visit_id      INTEGER NOT NULL,
    item_id       INTEGER NOT NULL
);
CREATE INDEX visit_list_visit ON visit_list (visit_id);

-- Item-affinity output of source iaa (iaa.item_affinity.output.table),
-- written by lpsIAA, read by the item-affinity engine. Its time_stamp is in
-- seconds.
CREATE TABLE item_affinity (
    item_id_1     INTEGER NOT NULL,
    item_id_2     INTEGER NOT NULL,
    shared_count  INTEGER,
    prediction    DOUBLE,
    confidence    DOUBLE,
    time_stamp    BIGINT
);
CREATE INDEX item_affinity_item ON item_affinity (item_id_1);

-- The transaction types (RecommenderConstants.ACTION_*). decay_weight 1 = no
-- decay, mentor_weight 1, proc_flags 0.
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1000, 'detailed_view', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1001, 'purchase', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1002, 'rated', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1003, 'shopping_cart_insert', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1004, 'shopping_cart_delete', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1005, 'order_cancel', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1006, 'item_view', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1007, 'wishlist_add', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1008, 'wishlist_delete', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1009, 'browse_content', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1010, 'search', 0, 0, 1, 1, 0);
INSERT INTO lps_trx_type (type_id, type_name, type_adj_total, type_total, decay_weight, mentor_weight, proc_flags) VALUES (1011, 'shopping_cart_update', 0, 0, 1, 1, 0);
