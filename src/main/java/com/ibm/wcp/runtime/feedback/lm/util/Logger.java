/*
 * Routes logging calls through one shared instance. A static check of whether a certain naming
 * factory class can be loaded sets withinWAS once. Every method then branches on that flag. When
 * it is set, trace and debug text goes to the personalization log, but only while that log's debug
 * level is on. Otherwise the text is printed to System.out or System.err. Exceptions passed to
 * error, warn and debug all reach handleException, where a per-thread strategy name chosen with
 * setExceptionStrategy decides the output.
 */
package com.ibm.wcp.runtime.feedback.lm.util;

import com.ibm.websphere.personalization.log.LogFactory;

public class Logger {

   /**
    * Fixed once per class load: it becomes false when the naming class fails to load, and every
    * logging method reads it to pick a destination.
    */
   static boolean withinWAS = true;

   static {
      try {
         // The load is attempted only to learn whether the class is present; both failure types
         // mean it is absent, so both are caught.
         Class.forName("com.ibm.websphere.naming.WsnInitialContextFactory");
      } catch (ClassNotFoundException e) {
         withinWAS = false;
      } catch (NoClassDefFoundError err) {
         withinWAS = false;
      }
   }

   /**
    * Static initializers run in order, so this instance is built before pznLogger is assigned
    * below; the constructor must not use pznLogger.
    */
   public static Logger logger = new Logger();

   private static com.ibm.websphere.personalization.log.Logger pznLogger;

   /*
    * static constructor
    */
   static {
      pznLogger = LogFactory.getLog(Logger.class);
   }

   String className = getClass().getName();

   /**
    * Get the shared Logger object.
    */
   public static Logger getLogger() {
      return logger;
   }

   /**
    * Get the shared Logger object. The class from which the method is called is also passed in.
    */
   public static Logger getLogger(String className) {
      // The argument is not consulted; every caller shares the one instance.
      return logger;
   }

   /**
    * Private constructor so that only getLogger can be used to obtain Logger objects.
    */
   private Logger() {
      this("");
   }

   /**
    * Private constructor so that only getLogger can be used to obtain Logger objects.
    */
   private Logger(String className) {
      // Instance field initializers run before this body, so exceptionHandlingStrategies already
      // exists; null gives the creating thread the default handling.
      exceptionHandlingStrategies.set(null);

   }

   public void error(String msg) {
      // msg travels inside a new exception and the separate message is null, so the text is
      // reported once, as the exception's message or trace.
      error(null, new LikeMindsException(msg));
   }

   public void error(String msg, Exception e) {

      handleException(msg, e);
   }

   public void error(Exception e) {
      handleException(e);
   }

   public void warn(String msg) {
      // Here a warning is written at debug level, so it is dropped unless debug is enabled; in the
      // fallback it always reaches System.err.
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.debug("warn", msg);
         }
      } else {
         System.err.println(msg);
      }
   }

   public void warn(Exception e) {

      // Shares handleException with error and debug, so the thread's strategy, not the method
      // called, decides what is shown.
      handleException(e);
   }

   public void warn(String msg, Exception e) {
      warn(msg);
      warn(e);
   }

   public void entering(Object src, String methodName, Object param) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            // Only the class name of src is logged here, while the console fallback prints src's
            // own toString.
            pznLogger.entering(src.getClass().getName(), methodName, param);
         }
      } else {
         // In console output " >" marks entry and " <" marks exit.
         System.out.println(" >" + " " + src + " " + methodName + " " + param);
      }
   }

   public void entering(Object src, String methodName) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.entering(src.getClass().getName(), methodName);
         }
      } else {
         System.out.println(" >" + " " + src + " " + methodName);
      }
   }

   public void exiting(Object src, String methodName, Object ret) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.exiting(src.getClass().getName(), methodName, ret);
         }
      } else {
         System.out.println(" <" + " " + src + " " + methodName + " " + ret);
      }
   }

   public void exiting(Object src, String methodName) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.exiting(src.getClass().getName(), methodName);
         }
      } else {
         System.out.println(" <" + " " + src + " " + methodName);
      }
   }

   /**
    * A String first argument selects this overload over the Object one, so the text itself is
    * logged as the class name.
    */
   public void entering(String className, String methodName, Object ret) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.entering(className, methodName, ret);
         }
      } else {
         System.out.println(" >" + " " + className + " " + methodName + " " + ret);
      }
   }

   public void exiting(String className, String methodName, Object ret) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.exiting(className, methodName, ret);
         }
      } else {
         System.out.println(" <" + " " + className + " " + methodName + " " + ret);
      }
   }

   public void entering(String className, String methodName, Object[] params) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.entering(className, methodName, params);
         }
      } else {
         // Arrays.toString prints the elements, e.g. [a, 3], where plain concatenation would print
         // only the array's identity.
         System.out.println(" >" + " " + className + " " + methodName + " " + java.util.Arrays.toString(params));
      }
   }

   public void exiting(String className, String methodName, Object[] ret) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.exiting(className, methodName, ret);
         }
      } else {
         System.out.println(" <" + " " + className + " " + methodName + " " + java.util.Arrays.toString(ret));
      }
   }

   public void entering(String className, String methodName) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.entering(className, methodName);
         }
      } else {
         System.out.println(" >" + " " + className + " " + methodName);
      }
   }

   public void exiting(String className, String methodName) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.exiting(className, methodName);
         }
      } else {
         System.out.println(" <" + " " + className + " " + methodName);
      }
   }

   /**
    * Log debug / trace info.
    * 
    * @param src
    * @param methodName
    * @param msg
    */
   public void debug(Object src, String methodName, String msg) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            // Method name and message are joined with one space into a single debug entry.
            pznLogger.debug(src.getClass().getName(), methodName + " " + msg);
         }
      } else {
         System.out.println(src.getClass().getName() + " " + methodName + " " + msg);
      }
   }

   public void debug(String msg) {
      if (withinWAS) {
         if (pznLogger.isDebugEnabled()) {
            pznLogger.debug("debug", msg);
         }
      } else {
         System.out.println(msg);
      }
   }

   public void debug(Exception e) {
      handleException(e);
   }

   public void debug(String msg, Exception e) {
      debug(msg);
      debug(e);
   }

   public void log(String msg) {
      // Category 2 falls to the default branch, so a plain log call produces debug output.
      log(2, msg);
   }

   public void log(int category, String msg) {
      // 0 goes to error, 1 to warn, and any other value, such as 2 or -5, to debug.
      switch (category) {
         case 0 :error(msg);
         break;
      case 1 :
         warn(msg);
         break;
      default :
         debug(msg);
         break;

      }
   }

   /**
    * Holds one strategy name per thread, so a setting on one thread leaves others unchanged; a
    * thread that never set one reads null.
    */
   ThreadLocal exceptionHandlingStrategies = new ThreadLocal();

   public void setExceptionStrategy(String strategyName) {
      // Null is ignored, so once a thread has a name, this method cannot return it to the default
      // handling.
      if (strategyName != null)
         exceptionHandlingStrategies.set(strategyName);
   }

   public String getExceptionStrategy() {
      return ((String) exceptionHandlingStrategies.get());
   }

   private void handleException(Throwable ex) {
      handleException(null, ex);
   }

   private void handleException(String msg, Throwable ex) {

      // A null exception produces no output at all, even when msg is given.
      if (ex == null) {
         return;
      }
      // In the fallback the strategy is not consulted; msg and the full stack trace go to
      // System.err.
      if (!withinWAS) {
         if (msg != null) {
            System.err.println(msg);
         }
         ex.printStackTrace();
         return;
      }

      String strategyName = getExceptionStrategy();
      // With no strategy on this thread, message and exception go to the personalization log's
      // error level.
      if (strategyName == null) {
         pznLogger.error(Logger.class.getName(), "error", msg, ex);
         return;
      }

      // Each plain name shares a branch with its _rethrow twin. A name matching no branch, such as
      // ignore, prints nothing, so the exception goes unreported.
      if ("ignore".equals(strategyName)) {
      } else if ("logMessage_stderr".equals(strategyName) || "logMessage_stderr_rethrow".equals(strategyName)) {
         if (msg != null) {
            System.err.println(msg);
         }
         System.err.println(ex.getMessage());
      } else if ("logMessage_stdout".equals(strategyName) || "logMessage_stdout_rethrow".equals(strategyName)) {
         if (msg != null) {
            System.err.println(msg);
         }
         System.out.println(ex.getMessage());
      } else if ("logStackTrace_stderr".equals(strategyName) || "logStackTrace_stderr_rethrow".equals(strategyName)) {
         if (msg != null) {
            System.err.println(msg);
         }
         ex.printStackTrace();
      } else if ("logStackTrace_stdout".equals(strategyName) || "logStackTrace_stdout_rethrow".equals(strategyName)) {
         if (msg != null) {
            System.err.println(msg);
         }
         ex.printStackTrace(System.out);

      } else if (("logMessageAndStackTrace_stderr".equals(strategyName)
         || "logMessageAndStackTrace_stderr_rethrow".equals(strategyName))
         || (strategyName == null)) {
         if (msg != null) {
            System.err.println(msg);
         }
         System.err.println(ex.getMessage());
         ex.printStackTrace();

      } else if ("logMessageAndStackTrace_stdout".equals(strategyName) || "logMessageAndStackTrace_stdout_rethrow".equals(strategyName)) {
         if (msg != null) {
            System.err.println(msg);
         }
         System.out.println(ex.getMessage());
         ex.printStackTrace(System.out);

      }
   }
}
