// Stand-in for the JPen tablet library, which no registry here serves: the pen's level kinds.
package jpen;

public class PLevel {
  public enum Type { X, Y, PRESSURE }
}
