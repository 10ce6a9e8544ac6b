/*
 * Declares an empty final class whose private constructor blocks any instantiation.
 */
package android;

public final class UnusedStubAndroidSupportLib {
  
  private UnusedStubAndroidSupportLib() {}

}
