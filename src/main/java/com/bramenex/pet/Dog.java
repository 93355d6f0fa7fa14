/*
 * Loads the dog-and-girl pet and plays its first frame folder once loaded. Each release of a touch
 * then plays the next folder in turn.
 */
package com.bramenex.pet;

import android.content.Context;

import com.bramenex.mobilecircle.tool.ResultCallback;

import java.util.ArrayList;

public class Dog extends Animal {

    /** the sequence the next release plays: play() has shown the first */
    private int frameIndex = 1;

    public Dog(Context context) {
        super(context);
        loadPet(com.sollanix.mobiletool.Setting.defaultServerUrl + "Resource/pet/dog_and_girl.zip", new ResultCallback() {
            @Override
            public void onResult(Object value) {
                play();
            }
        });
    }

    @Override
    public void nextFrame() {
        ArrayList<String> frameValues = this.frameValues;
        if (frameValues != null && frameValues.size() > 0) {
            // Cycles through the readme values: with 3 values, play shows 0 and releases show 1,
            // 2, 0, 1 and so on.
            String currentFrame = frameValues.get(frameIndex % frameValues.size());
            playFrames(folder + "/" + currentFrame);
            frameIndex += 1;
        }
    }

    public void play() {
        attachToLauncher();
        // With no values, the view stays attached but shows nothing.
        if (frameValues != null && frameValues.size() > 0) {
            String currentFrame = frameValues.get(0);
            playFrames(folder + "/" + currentFrame);
        }
    }

}
