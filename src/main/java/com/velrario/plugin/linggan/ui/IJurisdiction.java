/*
 * Callback pair for showing and then removing the jurisdiction view.
 */
package com.velrario.plugin.linggan.ui;

public interface IJurisdiction {
	 void jurisdictionView();
	 void removeJurisdictionView();
}
