/*
 * Maps the raw short codes of a length type to enum constants, falling back to INVALID for any
 * code that matches no constant.
 */
package de.zalnenia.backend.workout.fit;

/**
 * Implements the LengthType profile type.
 */

public enum LengthType {
   IDLE((short)0),
   ACTIVE((short)1),
   INVALID((short)255);

   protected short value;

   private LengthType(short value) {
      this.value = value;
   }

    /**
     * Linear search over the constants; a null argument throws on unboxing.
     */
    public static LengthType getByValue(final Short value) {
      for (LengthType obj : values()) {
         if (value.shortValue() == obj.value) {
            return obj;
         }
      }

      return INVALID;
   }

   public static String getStringFromValue(LengthType value) {
      return value.name();
   }

   public short getValue() {
      return this.value;
   }
}
