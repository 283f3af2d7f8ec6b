// Stand-in for the JPen tablet library, which no registry here serves: a change of the pen's levels.
package jpen;

public class PLevelEvent {
  public final Pen pen;

  PLevelEvent(Pen pen) {
    this.pen = pen;
  }
}
