package com.ibm.wcp.runtime.feedback.lm.util;

import java.util.Properties;

/**
 * Base of the command-line applications. A tool starts with
 * <code>(new Tool()).main.run(args)</code>: the driver parses the arguments into
 * g_prop, then calls LMMain().
 */
public abstract class LMApp
{
  /**
   * Driver that parses the command line and runs this application.
   */
  public LMMain main = new LMMain(this);

  /**
   * Properties of the command line, shared with the driver.
   */
  public Properties g_prop = main.g_prop;

  /**
   * Runs the application once its arguments are parsed.
   * @return exit code
   */
  public abstract int LMMain();

  /**
   * Prints how the application is started.
   */
  public abstract void printUsage();
}
