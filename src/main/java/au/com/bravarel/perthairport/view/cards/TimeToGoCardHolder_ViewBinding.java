/*
 * Binds TimeToGoCardHolder's five text views from source: the time numbers, hours, "and", minutes
 * and type labels. unbind nulls them again.
 */
package au.com.bravarel.perthairport.view.cards;

import android.view.View;
import android.widget.TextView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds TimeToGoCardHolder's fields to the card_time_to_go views by id.
 */
public class TimeToGoCardHolder_ViewBinding implements Unbinder {
  private TimeToGoCardHolder target;

  public TimeToGoCardHolder_ViewBinding(TimeToGoCardHolder target, View source) {
    this.target = target;

    // Each of the five lookups throws when its id is absent under source or holds a view that is
    // not a TextView.
    target.mTimeNumbers = Utils.findRequiredViewAsType(source, R.id.time_numbers, "field 'mTimeNumbers'", TextView.class);
    target.mHrs = Utils.findRequiredViewAsType(source, R.id.hrs, "field 'mHrs'", TextView.class);
    target.mAnd = Utils.findRequiredViewAsType(source, R.id.and, "field 'mAnd'", TextView.class);
    target.mMinutes = Utils.findRequiredViewAsType(source, R.id.minutes, "field 'mMinutes'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.type, "field 'mType'", TextView.class);
  }

  @Override
  public void unbind() {
    TimeToGoCardHolder target = this.target;
    // unbind works once per binding: target is read, checked and then cleared, so a repeat call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimeNumbers = null;
    target.mHrs = null;
    target.mAnd = null;
    target.mMinutes = null;
    target.mType = null;
  }
}
