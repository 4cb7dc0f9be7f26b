/*
 * Finds the views of the activity_main layout once and keeps a typed reference to each. Control
 * flows from either inflate overload to bind, which looks up 32 required views by id beneath the
 * given root. It stops at the first one that is absent and throws an exception naming that id.
 * When every lookup succeeds, the private constructor stores the views in final fields, so a
 * returned binding never holds a null reference.
 */
package com.melveren.kds.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.melveren.kds.R;

/**
 * Instances exist only after bind has found every required view, so the 33 final fields, root
 * included, are all set and non-null for the life of the object.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Holds whatever view bind received, cast to FrameLayout, so a root of any other type fails in
   * bind with a ClassCastException before an instance is made.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each MaterialButton field is filled through findChildViewById, whose result is cast to the
   * local variable's type, so the view under this id must be a MaterialButton or bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final MaterialButton btnDayTally;

  @NonNull
  public final MaterialButton btnPickerClose;

  @NonNull
  public final MaterialButton btnPickerCorner;

  @NonNull
  public final MaterialButton btnPickerHero;

  @NonNull
  public final MaterialButton btnReport;

  /**
   * Typed as plain Button, unlike the five MaterialButton fields, so only the Button API is
   * reachable through it even if the layout uses a subclass.
   */
  @NonNull
  public final Button btnUpdate;

  /**
   * The seven LinearLayout fields follow the same rule: the view under each id must be a
   * LinearLayout or a subclass of it.
   */
  @NonNull
  public final LinearLayout flash;

  @NonNull
  public final LinearLayout llActions;

  @NonNull
  public final LinearLayout llNextUp;

  @NonNull
  public final LinearLayout llPickerBody;

  @NonNull
  public final LinearLayout llTicker;

  @NonNull
  public final LinearLayout overlay;

  @NonNull
  public final LinearLayout picker;

  /**
   * The 19 TextView fields are each looked up by their own id, and a subclass of TextView in the
   * layout also satisfies the cast.
   */
  @NonNull
  public final TextView tvClock;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvElapsed;

  @NonNull
  public final TextView tvFlashBig;

  @NonNull
  public final TextView tvFlashSub;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvOnline;

  @NonNull
  public final TextView tvOperator;

  @NonNull
  public final TextView tvOrderName;

  @NonNull
  public final TextView tvOverlay;

  @NonNull
  public final TextView tvOverlayDetail;

  @NonNull
  public final TextView tvParticipants;

  @NonNull
  public final TextView tvPickerMachine;

  @NonNull
  public final TextView tvProcess;

  @NonNull
  public final TextView tvProduct;

  @NonNull
  public final TextView tvQty;

  @NonNull
  public final TextView tvStepStatus;

  @NonNull
  public final TextView tvTask;

  /**
   * Private so that bind is the only way to create a binding, which keeps the rule that every
   * argument has already been checked for null.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnDayTally,
      @NonNull MaterialButton btnPickerClose, @NonNull MaterialButton btnPickerCorner,
      @NonNull MaterialButton btnPickerHero, @NonNull MaterialButton btnReport,
      @NonNull Button btnUpdate, @NonNull LinearLayout flash, @NonNull LinearLayout llActions,
      @NonNull LinearLayout llNextUp, @NonNull LinearLayout llPickerBody,
      @NonNull LinearLayout llTicker, @NonNull LinearLayout overlay, @NonNull LinearLayout picker,
      @NonNull TextView tvClock, @NonNull TextView tvDeviceName, @NonNull TextView tvElapsed,
      @NonNull TextView tvFlashBig, @NonNull TextView tvFlashSub, @NonNull TextView tvFooter,
      @NonNull TextView tvMessage, @NonNull TextView tvOnline, @NonNull TextView tvOperator,
      @NonNull TextView tvOrderName, @NonNull TextView tvOverlay, @NonNull TextView tvOverlayDetail,
      @NonNull TextView tvParticipants, @NonNull TextView tvPickerMachine,
      @NonNull TextView tvProcess, @NonNull TextView tvProduct, @NonNull TextView tvQty,
      @NonNull TextView tvStepStatus, @NonNull TextView tvTask) {
    this.rootView = rootView;
    this.btnDayTally = btnDayTally;
    this.btnPickerClose = btnPickerClose;
    this.btnPickerCorner = btnPickerCorner;
    this.btnPickerHero = btnPickerHero;
    this.btnReport = btnReport;
    this.btnUpdate = btnUpdate;
    this.flash = flash;
    this.llActions = llActions;
    this.llNextUp = llNextUp;
    this.llPickerBody = llPickerBody;
    this.llTicker = llTicker;
    this.overlay = overlay;
    this.picker = picker;
    this.tvClock = tvClock;
    this.tvDeviceName = tvDeviceName;
    this.tvElapsed = tvElapsed;
    this.tvFlashBig = tvFlashBig;
    this.tvFlashSub = tvFlashSub;
    this.tvFooter = tvFooter;
    this.tvMessage = tvMessage;
    this.tvOnline = tvOnline;
    this.tvOperator = tvOperator;
    this.tvOrderName = tvOrderName;
    this.tvOverlay = tvOverlay;
    this.tvOverlayDetail = tvOverlayDetail;
    this.tvParticipants = tvParticipants;
    this.tvPickerMachine = tvPickerMachine;
    this.tvProcess = tvProcess;
    this.tvProduct = tvProduct;
    this.tvQty = tvQty;
    this.tvStepStatus = tvStepStatus;
    this.tvTask = tvTask;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout object that was handed to bind, not a copy or a fresh
    // inflation.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent from which to build layout params for the
    // root, so the caller must attach the root and supply params when adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot but still passes the parent, so the root's layout
    // params are built for that parent while the attach is done explicitly below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // With attachToParent true, parent must be non-null, otherwise this addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Bind runs after the optional attach, so if a required view is missing, the exception is
    // thrown with the root already added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The labelled block gives every failed lookup one exit: break skips the return and falls
    // through to the error path with id still holding the id that failed.
    missingId: {
      // Lookups run in a fixed order, so when several views are missing only the first is
      // reported; for example, if both tvClock and tvTask are absent, the message names tvClock.
      id = R.id.btnDayTally;
      MaterialButton btnDayTally = ViewBindings.findChildViewById(rootView, id);
      if (btnDayTally == null) {
        break missingId;
      }

      id = R.id.btnPickerClose;
      MaterialButton btnPickerClose = ViewBindings.findChildViewById(rootView, id);
      if (btnPickerClose == null) {
        break missingId;
      }

      id = R.id.btnPickerCorner;
      MaterialButton btnPickerCorner = ViewBindings.findChildViewById(rootView, id);
      if (btnPickerCorner == null) {
        break missingId;
      }

      id = R.id.btnPickerHero;
      MaterialButton btnPickerHero = ViewBindings.findChildViewById(rootView, id);
      if (btnPickerHero == null) {
        break missingId;
      }

      id = R.id.btnReport;
      MaterialButton btnReport = ViewBindings.findChildViewById(rootView, id);
      if (btnReport == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      // The result of this lookup is cast to Button rather than MaterialButton, matching the
      // field's declared type.
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.flash;
      // The flash, overlay and picker containers are found the same way as the other views, so
      // each is required even if its content is filled at run time.
      LinearLayout flash = ViewBindings.findChildViewById(rootView, id);
      if (flash == null) {
        break missingId;
      }

      id = R.id.llActions;
      LinearLayout llActions = ViewBindings.findChildViewById(rootView, id);
      if (llActions == null) {
        break missingId;
      }

      id = R.id.llNextUp;
      LinearLayout llNextUp = ViewBindings.findChildViewById(rootView, id);
      if (llNextUp == null) {
        break missingId;
      }

      id = R.id.llPickerBody;
      LinearLayout llPickerBody = ViewBindings.findChildViewById(rootView, id);
      if (llPickerBody == null) {
        break missingId;
      }

      id = R.id.llTicker;
      LinearLayout llTicker = ViewBindings.findChildViewById(rootView, id);
      if (llTicker == null) {
        break missingId;
      }

      id = R.id.overlay;
      LinearLayout overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.picker;
      LinearLayout picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      id = R.id.tvClock;
      TextView tvClock = ViewBindings.findChildViewById(rootView, id);
      if (tvClock == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvElapsed;
      TextView tvElapsed = ViewBindings.findChildViewById(rootView, id);
      if (tvElapsed == null) {
        break missingId;
      }

      id = R.id.tvFlashBig;
      TextView tvFlashBig = ViewBindings.findChildViewById(rootView, id);
      if (tvFlashBig == null) {
        break missingId;
      }

      id = R.id.tvFlashSub;
      TextView tvFlashSub = ViewBindings.findChildViewById(rootView, id);
      if (tvFlashSub == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvOnline;
      TextView tvOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvOnline == null) {
        break missingId;
      }

      id = R.id.tvOperator;
      TextView tvOperator = ViewBindings.findChildViewById(rootView, id);
      if (tvOperator == null) {
        break missingId;
      }

      id = R.id.tvOrderName;
      TextView tvOrderName = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderName == null) {
        break missingId;
      }

      id = R.id.tvOverlay;
      TextView tvOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvOverlay == null) {
        break missingId;
      }

      id = R.id.tvOverlayDetail;
      TextView tvOverlayDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvOverlayDetail == null) {
        break missingId;
      }

      id = R.id.tvParticipants;
      TextView tvParticipants = ViewBindings.findChildViewById(rootView, id);
      if (tvParticipants == null) {
        break missingId;
      }

      id = R.id.tvPickerMachine;
      TextView tvPickerMachine = ViewBindings.findChildViewById(rootView, id);
      if (tvPickerMachine == null) {
        break missingId;
      }

      id = R.id.tvProcess;
      TextView tvProcess = ViewBindings.findChildViewById(rootView, id);
      if (tvProcess == null) {
        break missingId;
      }

      id = R.id.tvProduct;
      TextView tvProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvProduct == null) {
        break missingId;
      }

      id = R.id.tvQty;
      TextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      id = R.id.tvStepStatus;
      TextView tvStepStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStepStatus == null) {
        break missingId;
      }

      id = R.id.tvTask;
      TextView tvTask = ViewBindings.findChildViewById(rootView, id);
      if (tvTask == null) {
        break missingId;
      }

      // Reached only when all 32 lookups returned non-null; the root cast happens here, after the
      // lookups, so a non-FrameLayout root with a missing child still reports the missing id
      // first.
      return new ActivityMainBinding((FrameLayout) rootView, btnDayTally, btnPickerClose,
          btnPickerCorner, btnPickerHero, btnReport, btnUpdate, flash, llActions, llNextUp,
          llPickerBody, llTicker, overlay, picker, tvClock, tvDeviceName, tvElapsed, tvFlashBig,
          tvFlashSub, tvFooter, tvMessage, tvOnline, tvOperator, tvOrderName, tvOverlay,
          tvOverlayDetail, tvParticipants, tvPickerMachine, tvProcess, tvProduct, tvQty,
          tvStepStatus, tvTask);
    }
    // getResourceName gives the full package:type/entry form of the failed id, which makes the
    // message name the missing view rather than show a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never need a null check and never receive a
    // binding with only some of its views filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
