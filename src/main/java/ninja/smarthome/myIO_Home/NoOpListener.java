package ninja.smarthome.myIO_Home;

import androidx.viewpager.widget.ViewPager;

// Listener implementation without any own behaviour
public final class NoOpListener extends ViewPager.SimpleOnPageChangeListener { }
