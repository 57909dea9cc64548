/*
 * Binds the main screen layout to typed fields: it inflates that layout, or accepts an already
 * inflated root, and looks up 53 required child views by id. Control always runs inflate, then
 * bind, then the private constructor, and callers reach the views only through the returned
 * instance. bind works through the ids in a fixed order inside one labeled block. The first id
 * that yields no view aborts the whole bind with an exception naming that id, so no half-filled
 * binding is ever returned. Fields are final and set once, so the instance holds no mutable state
 * of its own.
 */
package org.renrotro.nav.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.maplibre.android.maps.MapView;
import org.renrotro.nav.BarometerTrendView;
import org.renrotro.nav.PolarDiagramView;
import org.renrotro.nav.R;

/**
 * Holds direct references to the main layout's views; it can only be obtained through inflate or
 * bind, which guarantee every field is non-null.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, as the ViewBinding contract requires; bind
   * casts the supplied root to ConstraintLayout before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Anchor section: a container, a title, status and radius text, and a row of radius buttons held
   * in radiusControlLayout.
   */
  @NonNull
  public final ConstraintLayout anchorConfigContainer;

  @NonNull
  public final TextView anchorRadiusText;

  @NonNull
  public final TextView anchorStatusText;

  @NonNull
  public final TextView anchorTitle;

  /**
   * Custom app view, looked up by id and cast to its own type like the platform widgets.
   */
  @NonNull
  public final BarometerTrendView barometerTrendView;

  /**
   * Radius and anchor set or stop buttons; listeners are attached by the caller, not here.
   */
  @NonNull
  public final Button buttonDecreaseRadius;

  @NonNull
  public final Button buttonIncreaseRadius;

  @NonNull
  public final Button buttonSetAnchor;

  @NonNull
  public final Button buttonStopAnchor;

  /**
   * Five floating action buttons, each resolved under its own id.
   */
  @NonNull
  public final FloatingActionButton fabAnchor;

  @NonNull
  public final FloatingActionButton fabMob;

  @NonNull
  public final FloatingActionButton fabTidal;

  @NonNull
  public final FloatingActionButton fabToggleInstruments;

  @NonNull
  public final FloatingActionButton fabVoiceLog;

  /**
   * ConstraintLayout guidelines are bound like any other view, so a layout that drops one also
   * makes bind fail.
   */
  @NonNull
  public final Guideline guidelineHorizontal50;

  @NonNull
  public final Guideline guidelineVertical33;

  @NonNull
  public final Guideline guidelineVertical66;

  /**
   * Container grouping the instrument label and value text views.
   */
  @NonNull
  public final ConstraintLayout instrumentDisplayContainer;

  /**
   * Label fields pair with the value fields further down, for example labelSog with valueSog.
   */
  @NonNull
  public final TextView labelAws;

  @NonNull
  public final TextView labelBaroUnit;

  @NonNull
  public final TextView labelBarometer;

  @NonNull
  public final TextView labelBoatspeed;

  @NonNull
  public final TextView labelBsp;

  @NonNull
  public final TextView labelCog;

  @NonNull
  public final TextView labelCompass;

  @NonNull
  public final TextView labelDepth;

  @NonNull
  public final TextView labelHdg;

  @NonNull
  public final TextView labelPolarPct;

  @NonNull
  public final TextView labelSog;

  @NonNull
  public final TextView labelTrend;

  @NonNull
  public final TextView labelTws;

  @NonNull
  public final TextView labelVmg;

  @NonNull
  public final TextView labelWind;

  /**
   * Map view stored as-is; its lifecycle calls remain the caller's job.
   */
  @NonNull
  public final MapView mapView;

  /**
   * Views shown while navigating back to a man-overboard position, with distance and elapsed time
   * readouts.
   */
  @NonNull
  public final TextView mobLabelDistance;

  @NonNull
  public final TextView mobLabelElapsedTime;

  @NonNull
  public final ConstraintLayout mobNavigationContainer;

  @NonNull
  public final Button mobRecoveredButton;

  @NonNull
  public final TextView mobValueDistance;

  @NonNull
  public final TextView mobValueElapsedTime;

  /**
   * Custom app view resolved by id, like barometerTrendView.
   */
  @NonNull
  public final PolarDiagramView polarDiagramView;

  @NonNull
  public final LinearLayout radiusControlLayout;

  /**
   * Value text views that the caller updates with live readings.
   */
  @NonNull
  public final TextView valueAws;

  @NonNull
  public final TextView valueBaro;

  @NonNull
  public final TextView valueBsp;

  @NonNull
  public final TextView valueCog;

  @NonNull
  public final TextView valueDepth;

  @NonNull
  public final TextView valueHdg;

  @NonNull
  public final TextView valuePolarPct;

  @NonNull
  public final TextView valueSog;

  @NonNull
  public final TextView valueTws;

  @NonNull
  public final TextView valueVmg;

  /**
   * Frame that hosts the voice log content.
   */
  @NonNull
  public final FrameLayout voiceLogContainer;

  /**
   * Takes the root plus 53 views in the same order bind resolves them; being private, it can only
   * receive views that bind has already checked for null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout anchorConfigContainer, @NonNull TextView anchorRadiusText,
      @NonNull TextView anchorStatusText, @NonNull TextView anchorTitle,
      @NonNull BarometerTrendView barometerTrendView, @NonNull Button buttonDecreaseRadius,
      @NonNull Button buttonIncreaseRadius, @NonNull Button buttonSetAnchor,
      @NonNull Button buttonStopAnchor, @NonNull FloatingActionButton fabAnchor,
      @NonNull FloatingActionButton fabMob, @NonNull FloatingActionButton fabTidal,
      @NonNull FloatingActionButton fabToggleInstruments,
      @NonNull FloatingActionButton fabVoiceLog, @NonNull Guideline guidelineHorizontal50,
      @NonNull Guideline guidelineVertical33, @NonNull Guideline guidelineVertical66,
      @NonNull ConstraintLayout instrumentDisplayContainer, @NonNull TextView labelAws,
      @NonNull TextView labelBaroUnit, @NonNull TextView labelBarometer,
      @NonNull TextView labelBoatspeed, @NonNull TextView labelBsp, @NonNull TextView labelCog,
      @NonNull TextView labelCompass, @NonNull TextView labelDepth, @NonNull TextView labelHdg,
      @NonNull TextView labelPolarPct, @NonNull TextView labelSog, @NonNull TextView labelTrend,
      @NonNull TextView labelTws, @NonNull TextView labelVmg, @NonNull TextView labelWind,
      @NonNull MapView mapView, @NonNull TextView mobLabelDistance,
      @NonNull TextView mobLabelElapsedTime, @NonNull ConstraintLayout mobNavigationContainer,
      @NonNull Button mobRecoveredButton, @NonNull TextView mobValueDistance,
      @NonNull TextView mobValueElapsedTime, @NonNull PolarDiagramView polarDiagramView,
      @NonNull LinearLayout radiusControlLayout, @NonNull TextView valueAws,
      @NonNull TextView valueBaro, @NonNull TextView valueBsp, @NonNull TextView valueCog,
      @NonNull TextView valueDepth, @NonNull TextView valueHdg, @NonNull TextView valuePolarPct,
      @NonNull TextView valueSog, @NonNull TextView valueTws, @NonNull TextView valueVmg,
      @NonNull FrameLayout voiceLogContainer) {
    // Assignment order mirrors the parameter list, one field per argument, with no copying or
    // wrapping.
    this.rootView = rootView;
    this.anchorConfigContainer = anchorConfigContainer;
    this.anchorRadiusText = anchorRadiusText;
    this.anchorStatusText = anchorStatusText;
    this.anchorTitle = anchorTitle;
    this.barometerTrendView = barometerTrendView;
    this.buttonDecreaseRadius = buttonDecreaseRadius;
    this.buttonIncreaseRadius = buttonIncreaseRadius;
    this.buttonSetAnchor = buttonSetAnchor;
    this.buttonStopAnchor = buttonStopAnchor;
    this.fabAnchor = fabAnchor;
    this.fabMob = fabMob;
    this.fabTidal = fabTidal;
    this.fabToggleInstruments = fabToggleInstruments;
    this.fabVoiceLog = fabVoiceLog;
    this.guidelineHorizontal50 = guidelineHorizontal50;
    this.guidelineVertical33 = guidelineVertical33;
    this.guidelineVertical66 = guidelineVertical66;
    this.instrumentDisplayContainer = instrumentDisplayContainer;
    this.labelAws = labelAws;
    this.labelBaroUnit = labelBaroUnit;
    this.labelBarometer = labelBarometer;
    this.labelBoatspeed = labelBoatspeed;
    this.labelBsp = labelBsp;
    this.labelCog = labelCog;
    this.labelCompass = labelCompass;
    this.labelDepth = labelDepth;
    this.labelHdg = labelHdg;
    this.labelPolarPct = labelPolarPct;
    this.labelSog = labelSog;
    this.labelTrend = labelTrend;
    this.labelTws = labelTws;
    this.labelVmg = labelVmg;
    this.labelWind = labelWind;
    this.mapView = mapView;
    this.mobLabelDistance = mobLabelDistance;
    this.mobLabelElapsedTime = mobLabelElapsedTime;
    this.mobNavigationContainer = mobNavigationContainer;
    this.mobRecoveredButton = mobRecoveredButton;
    this.mobValueDistance = mobValueDistance;
    this.mobValueElapsedTime = mobValueElapsedTime;
    this.polarDiagramView = polarDiagramView;
    this.radiusControlLayout = radiusControlLayout;
    this.valueAws = valueAws;
    this.valueBaro = valueBaro;
    this.valueBsp = valueBsp;
    this.valueCog = valueCog;
    this.valueDepth = valueDepth;
    this.valueHdg = valueHdg;
    this.valuePolarPct = valuePolarPct;
    this.valueSog = valueSog;
    this.valueTws = valueTws;
    this.valueVmg = valueVmg;
    this.voiceLogContainer = voiceLogContainer;
  }

  /**
   * Returns the ConstraintLayout root, the view an activity passes to setContentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the main layout, optionally attaches it to parent, then resolves every child view
   * through bind.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the layout still use parent for its layout params while the attach
    // step is left to the explicit addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view surfaces from bind as a NullPointerException after the root may already
    // have been added to parent.
    return bind(root);
  }

  /**
   * Resolves each required child of rootView in a fixed sequence and either returns a full binding
   * or throws. rootView must be a ConstraintLayout, or the final cast throws ClassCastException.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // Labeled block: each break jumps past the return to the error path, leaving id holding the id
    // that failed.
    missingId: {
      // Setting id before the lookup is what lets the error path report which view was absent.
      id = R.id.anchor_config_container;
      // findChildViewById returns the match cast to the declared type, so a view with this id but
      // another class fails with ClassCastException rather than a null.
      ConstraintLayout anchorConfigContainer = ViewBindings.findChildViewById(rootView, id);
      // Null means no descendant carries this id; no later lookup runs once one fails.
      if (anchorConfigContainer == null) {
        break missingId;
      }

      id = R.id.anchor_radius_text;
      TextView anchorRadiusText = ViewBindings.findChildViewById(rootView, id);
      if (anchorRadiusText == null) {
        break missingId;
      }

      id = R.id.anchor_status_text;
      TextView anchorStatusText = ViewBindings.findChildViewById(rootView, id);
      if (anchorStatusText == null) {
        break missingId;
      }

      id = R.id.anchor_title;
      TextView anchorTitle = ViewBindings.findChildViewById(rootView, id);
      if (anchorTitle == null) {
        break missingId;
      }

      id = R.id.barometer_trend_view;
      BarometerTrendView barometerTrendView = ViewBindings.findChildViewById(rootView, id);
      if (barometerTrendView == null) {
        break missingId;
      }

      id = R.id.button_decrease_radius;
      Button buttonDecreaseRadius = ViewBindings.findChildViewById(rootView, id);
      if (buttonDecreaseRadius == null) {
        break missingId;
      }

      id = R.id.button_increase_radius;
      Button buttonIncreaseRadius = ViewBindings.findChildViewById(rootView, id);
      if (buttonIncreaseRadius == null) {
        break missingId;
      }

      id = R.id.button_set_anchor;
      Button buttonSetAnchor = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetAnchor == null) {
        break missingId;
      }

      id = R.id.button_stop_anchor;
      Button buttonStopAnchor = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopAnchor == null) {
        break missingId;
      }

      id = R.id.fab_anchor;
      FloatingActionButton fabAnchor = ViewBindings.findChildViewById(rootView, id);
      if (fabAnchor == null) {
        break missingId;
      }

      id = R.id.fab_mob;
      FloatingActionButton fabMob = ViewBindings.findChildViewById(rootView, id);
      if (fabMob == null) {
        break missingId;
      }

      id = R.id.fab_tidal;
      FloatingActionButton fabTidal = ViewBindings.findChildViewById(rootView, id);
      if (fabTidal == null) {
        break missingId;
      }

      id = R.id.fab_toggle_instruments;
      FloatingActionButton fabToggleInstruments = ViewBindings.findChildViewById(rootView, id);
      if (fabToggleInstruments == null) {
        break missingId;
      }

      id = R.id.fab_voice_log;
      FloatingActionButton fabVoiceLog = ViewBindings.findChildViewById(rootView, id);
      if (fabVoiceLog == null) {
        break missingId;
      }

      id = R.id.guideline_horizontal_50;
      Guideline guidelineHorizontal50 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontal50 == null) {
        break missingId;
      }

      id = R.id.guideline_vertical_33;
      Guideline guidelineVertical33 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical33 == null) {
        break missingId;
      }

      id = R.id.guideline_vertical_66;
      Guideline guidelineVertical66 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical66 == null) {
        break missingId;
      }

      id = R.id.instrument_display_container;
      ConstraintLayout instrumentDisplayContainer = ViewBindings.findChildViewById(rootView, id);
      if (instrumentDisplayContainer == null) {
        break missingId;
      }

      id = R.id.label_aws;
      TextView labelAws = ViewBindings.findChildViewById(rootView, id);
      if (labelAws == null) {
        break missingId;
      }

      id = R.id.label_baro_unit;
      TextView labelBaroUnit = ViewBindings.findChildViewById(rootView, id);
      if (labelBaroUnit == null) {
        break missingId;
      }

      id = R.id.label_barometer;
      TextView labelBarometer = ViewBindings.findChildViewById(rootView, id);
      if (labelBarometer == null) {
        break missingId;
      }

      id = R.id.label_boatspeed;
      TextView labelBoatspeed = ViewBindings.findChildViewById(rootView, id);
      if (labelBoatspeed == null) {
        break missingId;
      }

      id = R.id.label_bsp;
      TextView labelBsp = ViewBindings.findChildViewById(rootView, id);
      if (labelBsp == null) {
        break missingId;
      }

      id = R.id.label_cog;
      TextView labelCog = ViewBindings.findChildViewById(rootView, id);
      if (labelCog == null) {
        break missingId;
      }

      id = R.id.label_compass;
      TextView labelCompass = ViewBindings.findChildViewById(rootView, id);
      if (labelCompass == null) {
        break missingId;
      }

      // If label_depth were absent, the 25 lookups before it succeed, the break leaves id at
      // R.id.label_depth, and the message names that id.
      id = R.id.label_depth;
      TextView labelDepth = ViewBindings.findChildViewById(rootView, id);
      if (labelDepth == null) {
        break missingId;
      }

      id = R.id.label_hdg;
      TextView labelHdg = ViewBindings.findChildViewById(rootView, id);
      if (labelHdg == null) {
        break missingId;
      }

      id = R.id.label_polar_pct;
      TextView labelPolarPct = ViewBindings.findChildViewById(rootView, id);
      if (labelPolarPct == null) {
        break missingId;
      }

      id = R.id.label_sog;
      TextView labelSog = ViewBindings.findChildViewById(rootView, id);
      if (labelSog == null) {
        break missingId;
      }

      id = R.id.label_trend;
      TextView labelTrend = ViewBindings.findChildViewById(rootView, id);
      if (labelTrend == null) {
        break missingId;
      }

      id = R.id.label_tws;
      TextView labelTws = ViewBindings.findChildViewById(rootView, id);
      if (labelTws == null) {
        break missingId;
      }

      id = R.id.label_vmg;
      TextView labelVmg = ViewBindings.findChildViewById(rootView, id);
      if (labelVmg == null) {
        break missingId;
      }

      id = R.id.label_wind;
      TextView labelWind = ViewBindings.findChildViewById(rootView, id);
      if (labelWind == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.mob_label_distance;
      TextView mobLabelDistance = ViewBindings.findChildViewById(rootView, id);
      if (mobLabelDistance == null) {
        break missingId;
      }

      id = R.id.mob_label_elapsed_time;
      TextView mobLabelElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (mobLabelElapsedTime == null) {
        break missingId;
      }

      id = R.id.mob_navigation_container;
      ConstraintLayout mobNavigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (mobNavigationContainer == null) {
        break missingId;
      }

      id = R.id.mob_recovered_button;
      Button mobRecoveredButton = ViewBindings.findChildViewById(rootView, id);
      if (mobRecoveredButton == null) {
        break missingId;
      }

      id = R.id.mob_value_distance;
      TextView mobValueDistance = ViewBindings.findChildViewById(rootView, id);
      if (mobValueDistance == null) {
        break missingId;
      }

      id = R.id.mob_value_elapsed_time;
      TextView mobValueElapsedTime = ViewBindings.findChildViewById(rootView, id);
      if (mobValueElapsedTime == null) {
        break missingId;
      }

      id = R.id.polar_diagram_view;
      PolarDiagramView polarDiagramView = ViewBindings.findChildViewById(rootView, id);
      if (polarDiagramView == null) {
        break missingId;
      }

      id = R.id.radius_control_layout;
      LinearLayout radiusControlLayout = ViewBindings.findChildViewById(rootView, id);
      if (radiusControlLayout == null) {
        break missingId;
      }

      id = R.id.value_aws;
      TextView valueAws = ViewBindings.findChildViewById(rootView, id);
      if (valueAws == null) {
        break missingId;
      }

      id = R.id.value_baro;
      TextView valueBaro = ViewBindings.findChildViewById(rootView, id);
      if (valueBaro == null) {
        break missingId;
      }

      id = R.id.value_bsp;
      TextView valueBsp = ViewBindings.findChildViewById(rootView, id);
      if (valueBsp == null) {
        break missingId;
      }

      id = R.id.value_cog;
      TextView valueCog = ViewBindings.findChildViewById(rootView, id);
      if (valueCog == null) {
        break missingId;
      }

      id = R.id.value_depth;
      TextView valueDepth = ViewBindings.findChildViewById(rootView, id);
      if (valueDepth == null) {
        break missingId;
      }

      id = R.id.value_hdg;
      TextView valueHdg = ViewBindings.findChildViewById(rootView, id);
      if (valueHdg == null) {
        break missingId;
      }

      id = R.id.value_polar_pct;
      TextView valuePolarPct = ViewBindings.findChildViewById(rootView, id);
      if (valuePolarPct == null) {
        break missingId;
      }

      id = R.id.value_sog;
      TextView valueSog = ViewBindings.findChildViewById(rootView, id);
      if (valueSog == null) {
        break missingId;
      }

      id = R.id.value_tws;
      TextView valueTws = ViewBindings.findChildViewById(rootView, id);
      if (valueTws == null) {
        break missingId;
      }

      id = R.id.value_vmg;
      TextView valueVmg = ViewBindings.findChildViewById(rootView, id);
      if (valueVmg == null) {
        break missingId;
      }

      // Last of 53 lookups; reaching the return below means every one found a view.
      id = R.id.voice_log_container;
      FrameLayout voiceLogContainer = ViewBindings.findChildViewById(rootView, id);
      if (voiceLogContainer == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, matching the field type that getRoot returns.
      return new ActivityMainBinding((ConstraintLayout) rootView, anchorConfigContainer,
          anchorRadiusText, anchorStatusText, anchorTitle, barometerTrendView,
          buttonDecreaseRadius, buttonIncreaseRadius, buttonSetAnchor, buttonStopAnchor, fabAnchor,
          fabMob, fabTidal, fabToggleInstruments, fabVoiceLog, guidelineHorizontal50,
          guidelineVertical33, guidelineVertical66, instrumentDisplayContainer, labelAws,
          labelBaroUnit, labelBarometer, labelBoatspeed, labelBsp, labelCog, labelCompass,
          labelDepth, labelHdg, labelPolarPct, labelSog, labelTrend, labelTws, labelVmg, labelWind,
          mapView, mobLabelDistance, mobLabelElapsedTime, mobNavigationContainer, mobRecoveredButton,
          mobValueDistance, mobValueElapsedTime, polarDiagramView, radiusControlLayout, valueAws,
          valueBaro, valueBsp, valueCog, valueDepth, valueHdg, valuePolarPct, valueSog, valueTws,
          valueVmg, voiceLogContainer);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException; no partial binding escapes, and callers that catch it get
    // nothing to use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
