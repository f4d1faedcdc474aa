/*
 * Connects FlightDeckFragment's background image and card list fields to views in its inflated
 * layout and clears them again on unbind.
 */
package au.com.bravarel.perthairport.controller;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import au.com.perthairport.perthairport.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FlightDeckFragment_ViewBinding implements Unbinder {
  private FlightDeckFragment target;

  public FlightDeckFragment_ViewBinding(FlightDeckFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type.
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
    target.mCardList = Utils.findRequiredViewAsType(source, R.id.card_list, "field 'mCardList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FlightDeckFragment target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.mBackground = null;
    target.mCardList = null;
  }
}
