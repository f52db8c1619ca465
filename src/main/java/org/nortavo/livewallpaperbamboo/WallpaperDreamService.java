package org.nortavo.livewallpaperbamboo;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.BaseWallpaperDreamService;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;

public class WallpaperDreamService extends BaseWallpaperDreamService {
    @Override
    protected boolean getInteractive(){
        // Reads the same package-named preferences file in private mode that the wallpaper
        // view reads.
        return Prefs.getInteractive(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));
    }

    @Override
    protected BaseWallpaperGLSurfaceView getView() {
        return new WallpaperGLSurfaceView(this);
    }
}
