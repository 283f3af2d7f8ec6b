// Stand-in for the JPen tablet library, which no registry here serves: what a pen's listener hears.
package jpen.event;

import jpen.PButtonEvent;
import jpen.PKindEvent;
import jpen.PLevelEvent;
import jpen.PScrollEvent;

public interface PenListener {
  public void penButtonEvent(PButtonEvent ev);
  public void penKindEvent(PKindEvent ev);
  public void penLevelEvent(PLevelEvent ev);
  public void penScrollEvent(PScrollEvent ev);
  public void penTock(long availableMillis);
}
