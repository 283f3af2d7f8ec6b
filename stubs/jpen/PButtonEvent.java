// Stand-in for the JPen tablet library, which no registry here serves: a pen button event; the mouse stand-in sends none.
package jpen;

public class PButtonEvent {
}
