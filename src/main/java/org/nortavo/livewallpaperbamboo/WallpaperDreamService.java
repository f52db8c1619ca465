package org.nortavo.livewallpaperbamboo;

import org.nortavo.livewallpapertulips.common.BaseWallpaperDreamService;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;

public class WallpaperDreamService extends BaseWallpaperDreamService {
    @Override
    protected boolean getInteractive(){
        // Reads the same package-named preferences file in private mode (0) that the wallpaper
        // view reads.
        return Prefs.getInteractive(getSharedPreferences(getPackageName(), 0));
    }

    @Override
    protected BaseWallpaperGLSurfaceView getView() {
        return new WallpaperGLSurfaceView(this);
    }
}
