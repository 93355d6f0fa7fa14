/*
 * Connects an AddressManagerWindow to its inflated layout. The constructor looks up each required
 * view by id, writes it into the window's fields, and sends debounced clicks on tv_save to
 * onViewClicked. unbind reverses this once, clearing the fields and the click listener.
 */
package com.bramenex.mobilecircle;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramenex.R;

public class AddressManagerWindow_ViewBinding implements Unbinder {
    /**
     * unbind sets this to null, which is how a second unbind is detected.
     */
    private AddressManagerWindow target;

    /**
     * Kept so that unbind can remove the click listener from it.
     */
    private View saveView;

    @UiThread
    public AddressManagerWindow_ViewBinding(AddressManagerWindow target, View view) {
        this.target = target;
        target.et_name = Utils.findRequiredViewAsType(view, R.id.et_name, "field 'et_name'", EditText.class);
        target.rbBoy = Utils.findRequiredViewAsType(view, R.id.rb_boy, "field 'rbBoy'", RadioButton.class);
        target.rbGirl = Utils.findRequiredViewAsType(view, R.id.rb_girl, "field 'rbGirl'", RadioButton.class);
        target.rgSex = Utils.findRequiredViewAsType(view, R.id.rg_sex, "field 'rgSex'", RadioGroup.class);
        target.etTel = Utils.findRequiredViewAsType(view, R.id.et_tel, "field 'etTel'", EditText.class);
        target.etAdress = Utils.findRequiredViewAsType(view, R.id.et_adress, "field 'etAdress'", EditText.class);
        target.etDoorNumber = Utils.findRequiredViewAsType(view, R.id.et_door_number, "field 'etDoorNumber'", EditText.class);
        target.etZipCode = Utils.findRequiredViewAsType(view, R.id.et_zip_code, "field 'etZipCode'", EditText.class);
        // The view parameter is reused for the save button; the string given to each lookup names
        // the field or method for the error message.
        view = Utils.findRequiredView(view, R.id.tv_save, "method 'onViewClicked'");
        saveView = view;
        // DebouncingOnClickListener ignores clicks that follow too closely, so rapid repeated taps
        // do not each call saveAddress.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddressManagerWindow target = this.target;
        // A second call throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.et_name = null;
        target.rbBoy = null;
        target.rbGirl = null;
        target.rgSex = null;
        target.etTel = null;
        target.etAdress = null;
        target.etDoorNumber = null;
        target.etZipCode = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
