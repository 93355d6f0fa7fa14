/*
 * Component interface depending on AppComponent; inject fills an IntegralActivity and returns it.
 */
package com.bramenex.task;

import dagger.Component;

@Component(
        dependencies = AppComponent.class
)
public interface IntegralComponent {
    IntegralActivity inject(IntegralActivity activity);
}
