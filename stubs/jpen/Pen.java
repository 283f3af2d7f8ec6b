// Stand-in for the JPen tablet library, which no registry here serves: the pen that the mouse moves.
package jpen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpen.event.PenListener;

/** Holds the current level values and tells the listeners of each change. */
public class Pen {
  private final List<PenListener> listeners = new CopyOnWriteArrayList<PenListener>();
  private final float[] levels = new float[PLevel.Type.values().length];

  public void addListener(PenListener listener) {
    listeners.add(listener);
  }

  public float getLevelValue(PLevel.Type type) {
    return levels[type.ordinal()];
  }

  void move(float x, float y, float pressure) {
    levels[PLevel.Type.X.ordinal()] = x;
    levels[PLevel.Type.Y.ordinal()] = y;
    levels[PLevel.Type.PRESSURE.ordinal()] = pressure;
    PLevelEvent ev = new PLevelEvent(this);
    for (PenListener listener : listeners) {
      listener.penLevelEvent(ev);
    }
  }
}
