package androidx.browser;

public final class R {
   private R() {
   }

   public static final class attr {
      private attr() {
      }
   }

   public static final class color {
      private color() {
      }
   }

   public static final class dimen {
      public static final int a = 2131165276;
      public static final int b = 2131165277;

      private dimen() {
      }
   }

   public static final class drawable {
      private drawable() {
      }
   }

   public static final class id {
      public static final int a = 2131361980;
      public static final int b = 2131361981;

      private id() {
      }
   }

   public static final class integer {
      private integer() {
      }
   }

   public static final class layout {
      public static final int a = 2131558441;

      private layout() {
      }
   }

   public static final class string {
      public static final int a = 2131886434;

      private string() {
      }
   }

   public static final class style {
      private style() {
      }
   }

   public static final class styleable {
      private styleable() {
      }
   }

   public static final class xml {
      private xml() {
      }
   }
}
