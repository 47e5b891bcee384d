package com.garrobex.mobileattendance;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own shadow skips ZoomButtonsController's constructor, which leaves its controls
 * null, so the grid's Scroll view fails in setZoomSpeed. This one runs the real constructor.
 */
@Implements(ZoomButtonsController.class)
public class RealZoomButtonsController {

    @RealObject
    ZoomButtonsController realController;

    /**
     * Replaces the constructor that Robolectric's own shadow would otherwise skip.
     */
    @Implementation
    protected void __constructor__(View ownerView) {
        // Runs ZoomButtonsController(View) on the real object so that its controls are set as on a
        // device.
        Shadow.invokeConstructor(ZoomButtonsController.class, realController, ClassParameter.from(View.class, ownerView));
    }
}
