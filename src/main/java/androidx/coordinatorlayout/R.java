package androidx.coordinatorlayout;

public final class R {
   private R() {
   }

   public static final class attr {
      public static final int a = 2130968915;

      private attr() {
      }
   }

   public static final class color {
      private color() {
      }
   }

   public static final class dimen {
      private dimen() {
      }
   }

   public static final class drawable {
      private drawable() {
      }
   }

   public static final class id {
      private id() {
      }
   }

   public static final class integer {
      private integer() {
      }
   }

   public static final class layout {
      private layout() {
      }
   }

   public static final class string {
      private string() {
      }
   }

   public static final class style {
      public static final int a = 2131952502;

      private style() {
      }
   }

   public static final class styleable {
      public static final int b = 0;
      public static final int c = 1;
      public static final int e = 0;
      public static final int f = 1;
      public static final int g = 2;
      public static final int h = 3;
      public static final int i = 4;
      public static final int j = 5;
      public static final int k = 6;
      public static final int[] a = new int[]{2130969184, 2130969609};
      public static final int[] d = new int[]{16842931, 2130969199, 2130969200, 2130969201, 2130969250, 2130969264, 2130969265};

      private styleable() {
      }
   }
}
