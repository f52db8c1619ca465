/*
 * Settings screen that inflates the dream settings layout instead of the default one.
 */
package org.nortavo.livewallpaperbamboo;

public class DreamPrefs extends Prefs {
    @Override
    protected int getSettingsResource() {
        return R.xml.dreamsettings;
    }

}
