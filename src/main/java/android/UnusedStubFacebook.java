/*
 * Defines an empty final class; the private constructor prevents creating instances.
 */
package android;

public final class UnusedStubFacebook {
  
  private UnusedStubFacebook() {}

}
