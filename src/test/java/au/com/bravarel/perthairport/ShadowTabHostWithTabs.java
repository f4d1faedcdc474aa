package au.com.bravarel.perthairport;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost keeps added tabs in a list and puts their indicators into the TabHost
 * itself, not into the TabWidget as the device's TabHost does; the traffic screen reads its tab views from the
 * TabWidget by index. This shadow moves each indicator view into the TabWidget.
 */
@Implements(TabHost.class)
public class ShadowTabHostWithTabs extends ShadowTabHost {

    @RealObject
    private TabHost host;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec tabSpec) {
        super.addTab(tabSpec);
        View indicator = Shadow.<ShadowTabSpec>extract(tabSpec).getIndicatorAsView();
        host.removeView(indicator);
        TabWidget tabs = host.findViewById(android.R.id.tabs);
        tabs.addView(indicator);
    }
}
