/*
 * Binds MainActivity's buttons, images and lock/unlock layout by looking up required views by id
 * under one root view, and attaches the listeners that forward user input to MainActivity methods.
 * The one-argument constructor uses the activity window's decor view as that root. Lock, unlock
 * and park forward debounced clicks, while engine-kill forwards raw touch events. unbind clears
 * the target's fields and removes the listeners, and it may run only once per binding.
 */
package com.elsatec.carchabis.activity;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsatec.carchabis.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null here marks the bindings as already cleared.
   */
  private MainActivity target;

  /**
   * These keep the listener-bearing views so unbind can detach their listeners after the target's
   * own fields are nulled.
   */
  private View btnLockView;
  private View btnUnlockView;
  private View btnEngineKillView;
  private View btnParkView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The decor view is the whole window hierarchy, so the ids must exist somewhere in the
    // activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is absent, so a layout without
    // btn_lock stops binding here.
    view = Utils.findRequiredView(source, R.id.btn_lock, "field 'btnLock' and method 'lockClick'");
    target.btnLock = Utils.castView(view, R.id.btn_lock, "field 'btnLock'", Button.class);
    btnLockView = view;
    // The debouncing listener collapses rapid repeated taps, so lockClick is not run twice by one
    // quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_unlock, "field 'btnUnlock' and method 'unlockClick'");
    target.btnUnlock = Utils.castView(view, R.id.btn_unlock, "field 'btnUnlock'", Button.class);
    btnUnlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unlockClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_engineKill, "field 'btnEngineKill' and method 'onTouchEngineKill'");
    target.btnEngineKill = Utils.castView(view, R.id.btn_engineKill, "field 'btnEngineKill'", Button.class);
    btnEngineKillView = view;
    // A touch listener is not debounced; its return value is the target's, and returning true lets
    // the button receive the rest of the gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouchEngineKill(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_park, "field 'btnPark' and method 'parkClick'");
    target.btnPark = Utils.castView(view, R.id.btn_park, "field 'btnPark'", Button.class);
    btnParkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.parkClick();
      }
    });
    // These three only get fields, with no listener, so unbind just nulls them.
    target.btnSelectCar = Utils.findRequiredViewAsType(source, R.id.btnSelectCar, "field 'btnSelectCar'", ImageView.class);
    target.signals = Utils.findRequiredViewAsType(source, R.id.signals, "field 'signals'", ImageView.class);
    target.layoutLockUnlock = Utils.findRequiredViewAsType(source, R.id.layout_lock_unlock, "field 'layoutLockUnlock'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws rather than touching already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLock = null;
    target.btnUnlock = null;
    target.btnEngineKill = null;
    target.btnPark = null;
    target.btnSelectCar = null;
    target.signals = null;
    target.layoutLockUnlock = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reach the activity.
    btnLockView.setOnClickListener(null);
    btnLockView = null;
    btnUnlockView.setOnClickListener(null);
    btnUnlockView = null;
    btnEngineKillView.setOnTouchListener(null);
    btnEngineKillView = null;
    btnParkView.setOnClickListener(null);
    btnParkView = null;
  }
}
