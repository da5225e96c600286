/*
 * Reads and writes object properties through reflection, by calling public getX and setX methods
 * found by name. Dotted paths are walked one getter at a time, and the last part is read with a
 * getter or written with a setter. Failures are caught: reads then give null and writes do
 * nothing.
 */
package com.jalvedex.webview;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public final class PropertyAccessor {
   private static final Pattern DOT_PATTERN = Pattern.compile("\\.");
   private static final Object[] EMPTY_ARGS = new Object[0];

   /**
    * Upper-cases only the first character, so "name" becomes "Name" and "URL" stays as it is.
    * Input that StringUtils.isEmpty accepts is returned unchanged.
    */
   public static String capitalize(String s) {
      String result = s;
      if(!StringUtils.isEmpty(s)) {
         if(!Character.isUpperCase(s.charAt(0))) {
            result = s.substring(0, 1).toUpperCase() + s.substring(1);
         } else {
            result = s;
         }
      }

      return result;
   }

   // Resolves a dotted property path such as "a.b.c" through successive getters.
   public static Object getProperty(Object target, String path) {
      Object result = null;
      if(target != null && path != null) {
         try {
            String[] names = DOT_PATTERN.split(path);
            Object current = null;

            for(int i = 0; i < names.length; ++i) {
               String name = names[i];
               if(i == 0) {
                  current = target;
               }

               current = getSimpleProperty(current, name);
               if(current == null) {
                  return result;
               }
            }

            result = current;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return result;
   }

   /**
    * The first public method named getX in getMethods() order is invoked with no arguments,
    * whatever its parameter list. A getter that needs arguments throws inside invoke, and the
    * catch turns that into null. With no matching method, the labelled break leaves result null.
    */
   public static Object getSimpleProperty(Object target, String name) {
      Object result;
      label54: {
         result = null;
         if(target != null) {
            if(name == null) {
               result = null;
            } else {
               try {
                  name = "get" + capitalize(name);
                  Method[] methods = target.getClass().getMethods();
                  int count = methods.length;
                  int i = 0;

                  while(true) {
                     if(i >= count) {
                        break label54;
                     }

                     Method method = methods[i];
                     if(method.getName().equals(name)) {
                        result = method.invoke(target, EMPTY_ARGS);
                        break;
                     }

                     ++i;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  result = null;
               }
            }
         }
      }

      return result;
   }

   /**
    * The int is turned into text by JsonObject.numberToString and then goes through the String
    * overload.
    */
   public static void setProperty(Object target, String path, int value) {
      try {
         setProperty(target, path, JsonObject.numberToString(Integer.valueOf(value)));
      } catch (JsonException e) {
         e.printStackTrace();
      }
   }

   // Walks the dotted path with getters and calls the setter of the last part.
   public static void setProperty(Object target, String path, String value) {
      if(target != null && path != null) {
         try {
            String[] names = DOT_PATTERN.split(path);
            Object current = target;

            for(int i = 0; i < names.length; ++i) {
               String name = names[i];
               if(i < names.length - 1) {
                  current = getSimpleProperty(current, name);
                  if(current == null) {
                     return;
                  }
               } else {
                  setSimpleProperty(current, name, value);
               }
            }
         } catch (Exception e) {
         }
      }
   }

   public static void setSimpleProperty(Object target, String name, String value) {
      if(target != null && name != null) {
         try {
            // The value is parsed as a JSON array whose elements become the setter's arguments.
            // Each public method with the setter name is tried in turn until one invocation
            // completes. If parsing throws, the outer catch returns without setting anything.
            String setterName = "set" + capitalize(name);
            Method[] methods = target.getClass().getMethods();
            int count = methods.length;

            for(int i = 0; i < count; ++i) {
               Method method = methods[i];
               if(method.getName().equals(setterName)) {
                  Object[] args = JsonUtil.parseJsonAsArray(value);

                  try {
                     method.invoke(target, args);
                     break;
                  } catch (Exception e) {
                     continue;
                  }
               }
            }
         } catch (Exception e) {
            return;
         }

      }
   }
}
