/*
 * Dagger module that supplies the Context given to its constructor wherever a Context is injected.
 */
package com.bramenex.task;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    private Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    public Context provideContext() {
        return context;
    }
}
