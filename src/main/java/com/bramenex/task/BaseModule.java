/*
 * Dagger module with no bindings that contributes nothing to the component.
 */
package com.bramenex.task;

@dagger.Module
public class BaseModule {

}
