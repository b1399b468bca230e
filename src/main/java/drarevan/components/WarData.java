/*
 * Holds a war and its red and blue parties, and derives per-party totals from their reports.
 * updateResources needs all three set. It sums each party's recycling reports into its debris,
 * then walks the war's battle reports to total units killed and plunder for each side, writing the
 * results back into the parties. update merges another instance into this one part by part.
 * Equality and hash code depend on the war alone, so two instances with the same war are equal
 * whatever their parties.
 */
package drarevan.components;

import java.util.Iterator;
import java.util.List;

import drarevan.persistence.BattleReport;
import drarevan.persistence.Party;
import drarevan.persistence.RecyclingReport;
import drarevan.persistence.War;

/**
 * Holds the data for the ongoing war
 */
public class WarData {

  private War war = null;
  private Party red = null;
  private Party blue = null;

  public WarData() {
    super();
  }

  public War getWar() {
    return war;
  }

  public void setWar(War war) {
    this.war = war;
  }

  public Party getRed() {
    return red;
  }

  /**
   * Tags the party with the red side, so the argument must not be null.
   */
  public void setRed(Party red) {
    this.red = red;
    this.red.setSide(Side.Red);
  }

  public Party getBlue() {
    return blue;
  }

  public void setBlue(Party blue) {
    this.blue = blue;
    this.blue.setSide(Side.Blue);
  }

  public Party getSide(Side side) {
    Party party = null;

    switch (side) {
      case Red:
        party = red;
        break;
      case Blue:
        party = blue;
        break;
    }

    return party;
  }

  /**
   * Places the party by its own side tag; a null party or one without a side is ignored.
   */
  public void setSide(Party party) {
    if (party != null && party.getSide() != null) {
      switch (party.getSide()) {
        case Red:
          this.red = party;
          break;
        case Blue:
          this.blue = party;
          break;
      }
    }
  }

  public void updateResources() {
    {
      Cost debris = new Cost(0L, 0L, 0L, 0L);
      List<RecyclingReport> reports = red.getRecyclingreports();
      // When a party has no report list, its stored debris is left unchanged.
      if (reports != null) {
        for (Iterator<RecyclingReport> iterator = reports.iterator(); iterator.hasNext();) {
          RecyclingReport report = iterator.next();
          debris.add(report.getDebris());
        }
        red.setDebris(debris);
      }
    }
    {
      Cost debris = new Cost(0L, 0L, 0L, 0L);
      List<RecyclingReport> reports = blue.getRecyclingreports();
      if (reports != null) {
        for (Iterator<RecyclingReport> iterator = reports.iterator(); iterator.hasNext();) {
          RecyclingReport report = iterator.next();
          debris.add(report.getDebris());
        }
        blue.setDebris(debris);
      }
    }

    List<BattleReport> reports = war.getBattlereports();
    long killedRed = 0;
    long killedBlue = 0;
    Cost plunderRed = new Cost(0L, 0L, 0L, 0L);
    Cost plunderBlue = new Cost(0L, 0L, 0L, 0L);

    for (Iterator<BattleReport> iterator = reports.iterator(); iterator.hasNext();) {
      BattleReport report = iterator.next();
      // A report whose defender is blue counts as red attacking: the units the defender lost are
      // credited to red as killed, and the plunder goes to red. Any other report is treated as
      // blue attacking. For example, an attacker losing 10 against a blue defender losing 30 adds
      // 30 to red's count and 10 to blue's.
      if (report.getDefender() == this.blue.getId().longValue()) {
        killedRed += report.getLostDefenderUnits();
        killedBlue += report.getLostAttackerUnits();
        plunderRed.add(report.getPlunder());
      } else {
        killedRed += report.getLostAttackerUnits();
        killedBlue += report.getLostDefenderUnits();
        plunderBlue.add(report.getPlunder());
      }
    }
    red.setKilledUnits(killedRed);
    red.setPlunder(plunderRed);
    blue.setKilledUnits(killedBlue);
    blue.setPlunder(plunderBlue);

  }

  /**
   * Merges each part into the existing one, or adopts the other's part when this one has none; a
   * null argument changes nothing and returns null.
   */
  public WarData update(WarData other) {
    if (other != null) {
      if (war != null) {
        war.update(other.war);
      } else {
        war = other.war;
      }
      if (red != null) {
        red.update(other.red);
      } else {
        red = other.red;
      }
      if (blue != null) {
        blue.update(other.blue);
      } else {
        blue = other.blue;
      }
      return this;
    }
    return null;
  }

  /**
   * Uses only the war, matching equals, so equal instances share a hash code.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((war == null) ? 0 : war.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof WarData))
      return false;
    WarData other = (WarData) obj;
    if (war == null) {
      if (other.war != null)
        return false;
    } else if (!war.equals(other.war))
      return false;
    return true;
  }
  
}
