/*
 * Holds unit, debris and plunder figures for a red and a blue side, plus flags for which report
 * types are present; a null field means no figure. Setters ignore null input and, for Cost values,
 * empty input. The add methods accumulate only into a value that is already set, and a value that
 * ends up zero or empty is reset to null.
 */
package drarevan.components;

public class HistoryItem
{
   /**
    * Only setRedUnits can give this a value, since addRedUnits changes it only while it is
    * positive.
    */
   private Long redUnits = null;
   private Cost redDebris = null;
   private Cost redPlunder = null;
   private Long blueUnits = null;
   private Cost blueDebris = null;
   private Cost bluePlunder = null;
   private boolean hasBattleReport = false;
   private boolean hasRecyclingReport = false;

   public HistoryItem()
   {
      super();
   }

   public boolean hasBattleReport()
   {
      return hasBattleReport;
   }

   public void setBattleReport(boolean hasBattleReport)
   {
      this.hasBattleReport = hasBattleReport;
   }

   public boolean hasRecyclingReport()
   {
      return hasRecyclingReport;
   }

   public void setRecyclingReport(boolean hasRecyclingReport)
   {
      this.hasRecyclingReport = hasRecyclingReport;
   }

   public Long getRedUnits()
   {
      return redUnits;
   }

   /**
    * Adds only when both the argument and the current total are positive; total 5 plus 3 gives 8,
    * while a null total plus 3 stays null. A total of zero is then cleared, so a 0 stored by
    * setRedUnits becomes null on the next add call.
    */
   public void addRedUnits(Long redUnits)
   {
      if(redUnits != null && redUnits > 0 && this.redUnits != null && this.redUnits > 0)
         this.redUnits += redUnits;
      if(this.redUnits != null && this.redUnits == 0)
         this.redUnits = null;
   }

   public Cost getRedDebris()
   {
      return redDebris;
   }

   /**
    * Merges into the stored Cost in place, only when both the stored Cost and a non-empty argument
    * exist; a stored Cost that is empty afterwards is replaced by null.
    */
   public void addRedDebris(Cost redDebris)
   {
      if(redDebris != null && !redDebris.isEmpty() && this.redDebris != null)
         this.redDebris.add(redDebris);
      if(this.redDebris != null && this.redDebris.isEmpty())
         this.redDebris = null;
   }

   public Cost getRedPlunder()
   {
      return redPlunder;
   }

   /**
    * Same merging rules as addRedDebris.
    */
   public void addRedPlunder(Cost redPlunder)
   {
      if(redPlunder != null && !redPlunder.isEmpty() && this.redPlunder != null)
         this.redPlunder.add(redPlunder);
      if(this.redPlunder != null && this.redPlunder.isEmpty())
         this.redPlunder = null;
   }

   public Long getBlueUnits()
   {
      return blueUnits;
   }

   /**
    * Same rules as addRedUnits, for the blue side.
    */
   public void addBlueUnits(Long blueUnits)
   {
      if(blueUnits != null && blueUnits > 0 && this.blueUnits != null && this.blueUnits > 0)
         this.blueUnits += blueUnits;
      if(this.blueUnits != null && this.blueUnits == 0)
         this.blueUnits = null;
   }

   public Cost getBlueDebris()
   {
      return blueDebris;
   }

   /**
    * Same merging rules as addRedDebris, for the blue side.
    */
   public void addBlueDebris(Cost blueDebris)
   {
      if(blueDebris != null && !blueDebris.isEmpty() && this.blueDebris != null)
         this.blueDebris.add(blueDebris);
      if(this.blueDebris != null && this.blueDebris.isEmpty())
         this.blueDebris = null;
   }

   public Cost getBluePlunder()
   {
      return bluePlunder;
   }

   /**
    * Same merging rules as addRedDebris, for the blue side.
    */
   public void addBluePlunder(Cost bluePlunder)
   {
      if(bluePlunder != null && !bluePlunder.isEmpty() && this.bluePlunder != null)
         this.bluePlunder.add(bluePlunder);
      if(this.bluePlunder != null && this.bluePlunder.isEmpty())
         this.bluePlunder = null;
   }

   /**
    * Null is ignored, so these unit setters cannot clear a value; zero and negative numbers are
    * stored.
    */
   public void setRedUnits(Long redUnits)
   {
      if(redUnits != null)
         this.redUnits = redUnits;
   }

   public void setRedDebris(Cost redDebris)
   {
      // Stores a new Cost built from the argument rather than the argument itself, so later add
      // calls change that new object.
      if(redDebris != null && !redDebris.isEmpty())
         this.redDebris = new Cost(redDebris, 1);
   }

   public void setRedPlunder(Cost redPlunder)
   {
      if(redPlunder != null && !redPlunder.isEmpty())
         this.redPlunder = new Cost(redPlunder, 1);
   }

   public void setBlueUnits(Long blueUnits)
   {
      if(blueUnits != null)
         this.blueUnits = blueUnits;
   }

   public void setBlueDebris(Cost blueDebris)
   {
      if(blueDebris != null && !blueDebris.isEmpty())
         this.blueDebris = new Cost(blueDebris, 1);
   }

   public void setBluePlunder(Cost bluePlunder)
   {
      if(bluePlunder != null && !bluePlunder.isEmpty())
         this.bluePlunder = new Cost(bluePlunder, 1);
   }

}
