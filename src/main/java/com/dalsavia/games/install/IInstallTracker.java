/*
 * Empty interface with no methods; InstallTracker implements it.
 */
package com.dalsavia.games.install;

public interface IInstallTracker {
}
