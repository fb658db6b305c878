/*
 * Holds the fifty US states, each with a display name, a two-letter code and a zero-based index,
 * and looks them up by code or by index. A static block runs once after all constants exist and
 * fills a code-to-state map and an index-ordered list, which the lookup methods read. The lookups
 * are instance methods, so callers need some constant such as State.Alabama to call them. toString
 * gives the full name, for example "New Hampshire" for NewHampshire.
 */
package com.TelvoZo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum State
{
   Alabama(0, "Alabama", "AL"),
   Alaska(1, "Alaska", "AK"),
   Arizona(2, "Arizona", "AZ"),
   Arkansas(3, "Arkansas", "AR"),
   California(4, "California", "CA"),
   Colorado(5, "Colorado", "CO"),
   Connecticut(6, "Connecticut", "CT"),
   Delaware(7, "Delaware", "DE"),
   Florida(8, "Florida", "FL"),
   Georgia(9, "Georgia", "GA"),
   Hawaii(10, "Hawaii", "HI"),
   Idaho(11, "Idaho", "ID"),
   Illinois(12, "Illinois", "IL"),
   Indiana(13, "Indiana", "IN"),
   Iowa(14, "Iowa", "IA"),
   Kansas(15, "Kansas", "KS"),
   Kentucky(16, "Kentucky", "KY"),
   Louisiana(17, "Louisiana", "LA"),
   Maine(18, "Maine", "ME"),
   Maryland(19, "Maryland", "MD"),
   Massachusetts(20, "Massachusetts", "MA"),
   Michigan(21, "Michigan", "MI"),
   Minnesota(22, "Minnesota", "MN"),
   Mississippi(23, "Mississippi", "MS"),
   Missouri(24, "Missouri", "MO"),
   Montana(25, "Montana", "MT"),
   Nebraska(26, "Nebraska", "NE"),
   Nevada(27, "Nevada", "NV"),
   NewHampshire(28, "New Hampshire", "NH"),
   NewJersey(29, "New Jersey", "NJ"),
   NewMexico(30, "New Mexico", "NM"),
   NewYork(31, "New York", "NY"),
   NorthCarolina(32, "North Carolina", "NC"),
   NorthDakota(33, "North Dakota", "ND"),
   Ohio(34, "Ohio", "OH"),
   Oklahoma(35, "Oklahoma", "OK"),
   Oregon(36, "Oregon", "OR"),
   Pennsylvania(37, "Pennsylvania", "PA"),
   RhodeIsland(38, "Rhode Island", "RI"),
   SouthCarolina(39, "South Carolina", "SC"),
   SouthDakota(40, "South Dakota", "SD"),
   Tennessee(41, "Tennessee", "TN"),
   Texas(42, "Texas", "TX"),
   Utah(43, "Utah", "UT"),
   Vermont(44, "Vermont", "VT"),
   Virginia(45, "Virginia", "VA"),
   Washington(46, "Washington", "WA"),
   WestVirginia(47, "West Virginia", "WV"),
   Wisconsin(48, "Wisconsin", "WI"),
   Wyoming(49, "Wyoming", "WY");

   private static final Map<String, State> ABBR_MAP = new HashMap<String, State>();
   private static final ArrayList<State> INDEXED_LIST = new ArrayList<State>();

   private final String FULL_NAME, SHORT_NAME;
   private final int INDEX;

   /**
    * The tables are filled here and not in the constructor, because enum constructors cannot touch
    * the enum's non-constant static fields, which are not yet set while the constants are being
    * made.
    */
   static
   {
      for (final State state : EnumSet.allOf(State.class))
      {
         ABBR_MAP.put(state.shortName(), state);
         // EnumSet iterates in declaration order, and add(index, ...) succeeds only if each index
         // equals the current list size. Alabama goes in at 0, Alaska at 1, and so on, so a
         // constant declared with an index out of order would make class setup fail.
         INDEXED_LIST.add(state.index(), state);
      }
   }

   State(final int index, final String fullName, final String shortName)
   {
      FULL_NAME = fullName;
      SHORT_NAME = shortName;
      INDEX = index;
   }

   public String fullName()
   {
      return FULL_NAME;
   }

   public String shortName()
   {
      return SHORT_NAME;
   }

   public int index()
   {
      return INDEX;
   }

   public State findByShortName(final String name)
   {
      // The code is upper-cased with Locale.US, so "ny" finds NewYork no matter what the device
      // locale is; an unknown code gives null and a null name throws.
      return ABBR_MAP.get(name.toUpperCase(Locale.US));
   }

   public State findByIndex(final int index)
   {
      // Indexes outside 0 to 49 return null instead of throwing.
      return (index >= 0 && index < INDEXED_LIST.size()) ? INDEXED_LIST.get(index) : null;
   }

   public ArrayList<State> asList()
   {
      // Returns a copy, so changes the caller makes to it leave the lookup list unchanged.
      return new ArrayList<State>(INDEXED_LIST);
   }

   @Override
   public String toString()
   {
      return FULL_NAME;
   }
}
