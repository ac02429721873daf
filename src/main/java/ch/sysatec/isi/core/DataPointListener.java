/*
 * Keeps one shared, synchronized listener list; DataPoint.update calls onNewValue on every
 * subscribed listener after storing the point.
 */
package ch.sysatec.isi.core;

import java.util.Vector;

public interface DataPointListener {

        static Vector<DataPointListener> listeners = new Vector<DataPointListener>();

        void onNewValue(DataPoint dp);

        static void subscribeUpdate(DataPointListener listener) {
            // Duplicates are not checked, so subscribing one listener twice makes it receive each
            // update twice.
            listeners.add(listener);
        }

    }
