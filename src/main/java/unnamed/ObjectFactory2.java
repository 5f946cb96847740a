/*
 * Builds an object or constant for a selector byte fixed at construction, so one class serves as
 * many providers. Most cases create a fresh instance on each get(). Cases 0 and 5 return static
 * fields, 11 returns a new random UUID string, 18, 21 and 27 return fixed constants, and 26
 * returns the device build fingerprint. Case 22 also writes SdkFlags.mode, so calling it has a
 * side effect beyond its return value.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public final class ObjectFactory2 implements TaskMarker {
   public final byte selector;

   public ObjectFactory2(byte selector) {
      this.selector = selector;
   }

   @Override
   public final Object get() {
      switch(this.selector) {
      case 0:
         return dramerex.c54.a$1;
      case 1:
         return new dramerex.yc1();
      case 2:
         return new dramerex.zz2();
      case 3:
         return new DeviceInfo();
      case 4:
         return new SessionState();
      case 5:
         return dramerex.c54.a$2;
      case 6:
         return new IdGenerator();
      case 7:
         return new TimerTask();
      case 8:
         return new RandomSource();
      case 9:
         return new dramerex.fk3();
      case 10:
         return new dramerex.yr3();
      case 11: {
         // randomUUID yields a new random UUID on each call, returned as its 36-character
         // hyphenated text.
         return UUID.randomUUID().toString();
      }
      case 12:
         return new dramerex.cd();
      case 13:
         return new SignalHandler();
      case 14:
         return new dramerex.jv3();
      case 15:
         return new dramerex.ko0();
      case 16:
         return new dramerex.p84();
      case 17:
         return new dramerex.ks2();
      case 18:
         return 300000000;
      case 19:
         return new BitFlags((byte)16);
      case 20:
         return new Stopwatch();
      case 21:
         return "1.7.0";
      case 22: {
         dramerex.n holder = new dramerex.n();
         // Sets the holder's field a to 1 and copies it into the static SdkFlags.mode, so each
         // call with this selector resets that shared value to 1 before returning the holder.
         holder.a = 1;
         SdkFlags.mode = holder.a;
         return holder;
      }
      case 23:
         return new Logger2();
      case 24:
         return new dramerex.o93();
      case 25: {
         // Sixteen np3 entries are built, each from two strings followed by zero or more parameter
         // classes; spec1 and rest[1] take no classes.
         dramerex.np3 spec0 = new dramerex.np3("yaCqOBzD/QfCPZ4cVoAPXmmfjIFZ9QBfQgz5x9wfROf8ZVhUquQX5gWkzuzE5i1s",
               "am3ntR0tW+H96qDrjcbl9j2bMgKnDAbVTWdJAepWGFE=", Context.class);
         dramerex.np3 spec1 = new dramerex.np3("sXp+LlTyn72U6Vvv9k79Ykman5qSd7qJy20fTJUxadYhJbB9dk5lph/J4hFFBUwa",
               "Q+u68xHcsj8OAgZjbQ2Ud4Cb/45EVBElq1wq3sVXjEg=");
         dramerex.np3 spec2 = new dramerex.np3("R+BUA1uj6TYCTwEM/wAf/v6cFdBFeJOERuikWVflzieShVrJrjLPknjoziRV0bpP",
               "5JTvX8tqOR5HZIGqdmNUDsNlKYM/2I+MQuY8D0a2J1Y=", NetworkCapabilities.class, Long.class,
               Long.class);
         dramerex.np3 spec3 = new dramerex.np3("OLSFYj0oFKrpHVSGoX7ZuWDGqU6wE2uJA+zQ96eGPPvdEtDd4igZD5zZ3NkMh+Xp",
               "+Y/6dh19Qaw+ERagSIk9c6pvGRXDxLjkVKzzlkicLns=", String.class);
         dramerex.np3 spec4 = new dramerex.np3("nLkvBG/cR3jfHsBGLvHiRdh5pB57roGsGJDadwAV5VIf35DAhG9EU45PlJryKH0s",
               "I4SzNpNMjCaomMXjc2+cMGZ1c7m/PXpnbqtiFgAWwHo=", View.class, Activity.class);
         dramerex.np3 spec5 = new dramerex.np3("5PvYxKVjMEDP2lItkyVpWrwwAo0B+h70mS1iUHA6CnWpIQj05ug7VM5vQzWtPx04",
               "r5o+/9pivfkW97KeIG3X0G2YoAug6pMTOfTiDQBEOGk=", DisplayMetrics.class, View.class);
         // These ten go after the six leading entries, and their order in rest, not the variable
         // names, fixes list positions: rest[0] to rest[3] land at 6 to 9 and spec10 at 10, ahead
         // of spec11 to spec15 at 11 to 15.
         dramerex.np3[] rest = new dramerex.np3[10];
         rest[0] = new dramerex.np3("orIiqs3uLAnCZwSaDaJmdXNJjP0JcjdfBRDvePODs4rWItIfctJQm5xZXCCco1r0",
               "MKnp36l9PqUrumZN1HYXMRaqVFRiSf9HtZFsHlpmONA=", Long[].class, Integer.class);
         rest[1] = new dramerex.np3("CHdEsLvWjVFXZCTO/alEcV0YdsZylM1Em9vHUz7V2hWuXxpVut3nI6QJXaVcwjG9",
               "LIEayuzXGTwbKxhofVEtttLjBQT+Hy2qzRZTo9qPKIk=");
         rest[2] = new dramerex.np3("3oCVGlGnhYHsEv5UPJ1suswlNyVvHbYcbt9CP0b17/HTBPv96GyMCQtui0jDY/jr",
               "CEiayEeRePllnc2GpMjbR1FKRfMunA5UcN10kVbwU8Q=", Context.class, Integer.class);
         rest[3] = new dramerex.np3("QFM4ibg1YdVDyKGdAdzYcNIqp/I3LPwEQ1+vJIW3xg+ZG7rYkeT/uK+9As3jgKAx",
               "T3Cs9YdhZIMcE7bgoIeUrdDb1N5xqI6jWT0MFmkbqUI=", Integer.class, Context.class, Boolean.class);
         dramerex.np3 spec10 = new dramerex.np3("c9hW1aaQNHXGAwwfEH7BjhE6v6D0pYSPUriaKFxg51RWwcy6baGOEuENbZEdNsWb",
               "sNqJ3I8yP23tS0whezCgHilGUGa+Ws2O6jZ69aIn/IN=", Context.class);
         dramerex.np3 spec11 = new dramerex.np3("H9R7RXSB1a6LD3T7m53OSOStix4CA7ZzZyT7eLlbRgs5N1fifWeLRHBZ8eJr+/4O",
               "R+7BZZzrTOqwBYF+H5Rs3a49rYNLNrfJTcUaLzSOUEo=", Context.class);
         dramerex.np3 spec12 = new dramerex.np3("zioZ0Kd2uY/bX1HvPkD353XF/hTVlwpcwS44LUSTkkThlJx/gUZPSgJXANIMNkUN",
               "+lfN5GSCE5kUzZfTKVmZA47invF+mr3R0xBaHVq8xVc=", MotionEvent.class, DisplayMetrics.class);
         rest[4] = spec10;
         dramerex.np3 spec13 = new dramerex.np3("ptq2c4mD7gCy7MSZ390N9WTmYmDy7z5ov6l+5w7nic9HaSsTlYBbwe4a3zn2t1en",
               "yrya8A7L5/m2ZRjTz+tO1F6VJ2vClxQ05xEHLjknjus=", MotionEvent.class, DisplayMetrics.class);
         dramerex.np3 spec14 = new dramerex.np3("VJ6yL0zFLGG+PZSLvrtZ7Z+ncjBX1+Unqo0rDLW6k8V24DhNnnd8O1DZ5IzMSlBd",
               "aBMDywschiGsKbaWOJoAZvYO6qFEmwmK8fcqymHa+04=", List.class);
         dramerex.np3 spec15 = new dramerex.np3("V6Dvm0+AiddqTchaXhSP9RyKQJ9+P7hklX+gCdro/FqGx/Zbh6zMbkf8ZeMZwV0+",
               "uyO5ZBh5nVkXT/tP3NK5FxWCXz9gdjJlPp4hzM1Lp/E=", InputEvent.class, Context.class);
         rest[5] = spec11;
         rest[6] = spec12;
         rest[7] = spec13;
         rest[8] = spec14;
         rest[9] = spec15;
         FrozenList specs = FrozenList.of(spec0, spec1, spec2, spec3, spec4, spec5, rest);
         Checks.checkNotNull(specs);
         return specs;
      }
      case 26: {
         // Build.FINGERPRINT is a platform constant read on every call and passed through
         // Checks.checkNotNull before it is returned.
         String fingerprint = Build.FINGERPRINT;
         Checks.checkNotNull(fingerprint);
         return fingerprint;
      }
      case 27:
         return 1;
      case 28: {
         dramerex.qb2 references = new dramerex.qb2();
         // All four references wrap null, so get() on each returns null until a caller stores a
         // live reference in that field.
         references.a = new WeakReference<>(null);
         references.b = new WeakReference<>(null);
         references.c = new WeakReference<>(null);
         references.d = new WeakReference<>(null);
         return references;
      }
      default:
         // Covers every selector not listed above, including negative bytes and values from 29 up.
         return new NullValue();
      }
   }
}
