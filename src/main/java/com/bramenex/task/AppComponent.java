/*
 * Dagger component built from AppModule and BaseModule that exposes the application Context.
 */
package com.bramenex.task;

import android.content.Context;

import dagger.Component;

/**
 * app 全局的dagger component.
 */
@Component(modules = {AppModule.class, BaseModule.class})
public interface AppComponent {
    Context getContext();

}
