/*
 * One sampled pen point on a page, holding its position and its pressure; SimpleLinearStroke
 * multiplies the pressure by the pen width to size the segment that ends at this mark.
 */
package valdarel.tablet;

import java.awt.geom.Point2D;
import java.io.Serializable;

public class PenMark implements Serializable{
  // Store the point and the pressure
  protected float pressure;
  protected Point2D.Double p;

  public void setPressure(float pressure){
    this.pressure = pressure;
  }
  
  public float getPressure(){
    return pressure;
  }
  
  
  /**
   * The given object itself is kept, not a copy, so later changes to that point also move this
   * mark.
   */
  public void setPosition(Point2D.Double p){
    this.p = p;
  }
  
  public Point2D.Double getPosition(){
    return p;
  }

  public String toString(){
    return "\t(" + p.toString() + ") pressure = " + pressure;
  }
}
