/*
 * Adds extra dex or archive files to an existing class loader at run time by reflecting into the
 * platform loader's internal fields. installSecondaryDexes picks an installer by API level: from
 * 23 it builds path elements, from 19 it builds dex elements and records their IO errors, and
 * below that it builds dex elements directly, falling back to patching older per-file arrays. Each
 * installer appends the new elements after the existing ones, so classes already on the path are
 * found first. The reflection helpers search up the class hierarchy and rethrow checked exceptions
 * unchecked through sneakyThrow.
 */
package app.config;

import android.os.Build;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.ZipFile;

/**
 * 多Dex安装器
 */
public final class MultiDexInstaller {

    /**
     * An empty list returns at once with the loader unchanged. Failures surface as the first
     * installer's exception wrapped in Exception and rethrown without a throws clause.
     */
    public static void installSecondaryDexes(ClassLoader loader, File dexDir,
            List<File> files) {
        try {
            if (!files.isEmpty()) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Api23Installer.installApi23(loader, files, dexDir);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Api19Installer.install(loader, files, dexDir);
                    } else {
                        Api14Installer.install(loader, files, dexDir);
                    }
                } catch (Exception exc) {
                    // Only below API 19 is a second attempt made; on 19 and later the first error
                    // is wrapped and rethrown.
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= Build.VERSION_CODES.M) {
                        throw new Exception(exc);
                    }
                    if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                        throw new Exception(exc);
                    }
                    try {
                        // If the legacy attempt also fails, its own error is dropped and the first
                        // installer's exception is the one thrown.
                        LegacyInstaller.install(loader, files);
                    } catch (Exception e1) {
                        throw new Exception(exc);
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Walks from the runtime class up through Object, so private fields of superclasses are found;
     * the first match wins, so a subclass field hides a parent field of the same name. A missing
     * field ends as NoSuchFieldException, thrown unchecked.
     */
    public static Field findField(Object instance, String name) {
        try {
            Class<?> clazz = instance.getClass();
            while (clazz != null) {
                try {
                    Field field = clazz.getDeclaredField(name);
                    if (!field.isAccessible()) {
                        // Accessibility is set on the returned Field, which is what lets get and
                        // set reach private fields.
                        field.setAccessible(true);
                    }
                    return field;
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }
            }
            throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Declared parameter types must match exactly, so passing a subtype's class finds nothing and
     * the search moves on to the superclass.
     */
    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes) {
        try {
            Class<?> clazz = instance.getClass();
            while (clazz != null) {
                try {
                    Method method = clazz.getDeclaredMethod(name, parameterTypes);
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    return method;
                } catch (NoSuchMethodException e) {
                    clazz = clazz.getSuperclass();
                }
            }
            throw new NoSuchMethodException("Method " + name + " with parameters "
                    + Arrays.asList(parameterTypes) + " not found in " + instance.getClass());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Replaces the field with a new array instead of growing it: originals first, then extras. The
     * new array takes the original's runtime component type, e.g. an Element[3] plus 2 extras
     * becomes an Element[5]; an extra of an incompatible type fails in arraycopy with
     * ArrayStoreException.
     */
    public static void appendArrayField(Object instance, String fieldName,
            Object[] extraElements) {
        try {
            Field arrayField = findField(instance, fieldName);
            Object[] original = (Object[]) arrayField.get(instance);
            Object[] combined = (Object[]) Array.newInstance(
                    original.getClass().getComponentType(),
                    original.length + extraElements.length);
            System.arraycopy(original, 0, combined, 0, original.length);
            System.arraycopy(extraElements, 0, combined, original.length, extraElements.length);
            arrayField.set(instance, combined);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static Object getFieldValue(Object bean, String fieldString) {
        Object object = null;
        // FieldFinder returns null when no field matches, so a wrong name throws
        // NullPointerException at setAccessible rather than being caught below; access failures
        // are printed and yield null.
        Field field = FieldFinder.findFieldOnObject(bean, fieldString);
        field.setAccessible(true);
        try {
            object = field.get(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static void setFieldValue(Object bean, String fieldName, Object param) {
        // Same lookup as getFieldValue; a failed set is printed and ignored, leaving the field as
        // it was.
        Field field = FieldFinder.findFieldOnObject(bean, fieldName);
        field.setAccessible(true);
        try {
            field.set(bean, param);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 不声明 throws 而直接抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so the original Throwable escapes unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    public static final class Api14Installer {
        public static void install(ClassLoader classLoader, List<File> files, File optimizedDirectory) {
            installElements(classLoader, files, optimizedDirectory);
        }

        public static void installElements(ClassLoader classLoader,
                List<File> additionalClassPathEntries, File optimizedDirectory) {
            try {
                // pathList holds the loader's DexPathList, whose dexElements array is scanned in
                // order during class lookup.
                Field pathListField = findField(classLoader, "pathList");
                Object dexPathList = pathListField.get(classLoader);
                // The list is copied into an ArrayList because the reflected method is looked up
                // with an ArrayList parameter.
                appendArrayField(dexPathList, "dexElements",
                        makeDexElements(dexPathList, new ArrayList<File>(additionalClassPathEntries),
                                optimizedDirectory));
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        public static Object[] makeDexElements(Object dexPathList, ArrayList<File> files,
                File optimizedDirectory) {
            try {
                Method makeDexElements = findMethod(dexPathList, "makeDexElements",
                        new Class<?>[] { ArrayList.class, File.class });
                return (Object[]) makeDexElements.invoke(dexPathList, files, optimizedDirectory);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    public static class Api19Installer {
        public static void install(ClassLoader classLoader, List<File> files, File optimizedDirectory) {
            installWithSuppressed(classLoader, files, optimizedDirectory);
        }

        public static void installWithSuppressed(ClassLoader classLoader,
                List<File> additionalClassPathEntries, File optimizedDirectory) {
            try {
                Field pathListField = findField(classLoader, "pathList");
                Object dexPathList = pathListField.get(classLoader);
                // Handed to the reflected method to collect the IO errors it hits; reported to the
                // loader afterwards.
                ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
                try {
                    appendArrayField(dexPathList, "dexElements",
                            makeDexElements(dexPathList,
                                    new ArrayList<File>(additionalClassPathEntries), optimizedDirectory,
                                    suppressedExceptions));
                } catch (Exception exc) {
                    // If the three-argument form is missing or fails, the four-argument form that
                    // also takes the class loader is tried with the same error list.
                    exc.printStackTrace();
                    appendArrayField(dexPathList, "dexElements",
                            makeDexElementsWithLoader(dexPathList,
                                    new ArrayList<File>(additionalClassPathEntries), optimizedDirectory,
                                    suppressedExceptions, classLoader));
                }
                // Runs after either branch; an error from the second attempt skips it and leaves
                // through the outer catch.
                reportSuppressedExceptions(classLoader, suppressedExceptions);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        /**
         * Logs each error, then prepends the new errors to the loader's
         * dexElementsSuppressedExceptions array, creating it when null. Example: 2 new and 3
         * stored errors give an array of 5 with the new ones at indexes 0 and 1.
         */
        public static void reportSuppressedExceptions(ClassLoader loader, ArrayList<IOException> newExceptions) {
            if (newExceptions.size() > 0) {
                Iterator<IOException> it = newExceptions.iterator();
                while (it.hasNext()) {
                    Log.w("MultiDex", "Exception in makeDexElement", it.next());
                }
                try {
                    Field suppressedExceptionsField = findField(loader,
                            "dexElementsSuppressedExceptions");
                    IOException[] dexElementsSuppressedExceptions = (IOException[]) suppressedExceptionsField
                            .get(loader);
                    if (dexElementsSuppressedExceptions == null) {
                        dexElementsSuppressedExceptions = newExceptions
                                .toArray(new IOException[newExceptions.size()]);
                    } else {
                        IOException[] combined = new IOException[(newExceptions.size() + dexElementsSuppressedExceptions.length)];
                        newExceptions.toArray(combined);
                        System.arraycopy(dexElementsSuppressedExceptions, 0, combined, newExceptions.size(),
                                dexElementsSuppressedExceptions.length);
                        dexElementsSuppressedExceptions = combined;
                    }
                    suppressedExceptionsField.set(loader, dexElementsSuppressedExceptions);
                } catch (Exception e) {
                    // A loader without that field only misses the stored copy; the errors were
                    // already logged above.
                    e.printStackTrace();
                }
            }
        }

        public static Object[] makeDexElements(Object dexPathList, ArrayList<File> files,
                File optimizedDirectory, ArrayList<IOException> suppressedExceptions) {
            try {
                Method makeDexElements = findMethod(dexPathList, "makeDexElements",
                        new Class<?>[] { ArrayList.class, File.class, ArrayList.class });
                return (Object[]) makeDexElements.invoke(dexPathList, files, optimizedDirectory,
                        suppressedExceptions);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        public static Object[] makeDexElementsWithLoader(Object dexPathList, ArrayList<File> files,
                File optimizedDirectory, ArrayList<IOException> suppressedExceptions,
                ClassLoader loader) {
            try {
                Method makeDexElements = findMethod(dexPathList, "makeDexElements",
                        new Class<?>[] { ArrayList.class, File.class, ArrayList.class, ClassLoader.class });
                return (Object[]) makeDexElements.invoke(dexPathList, files, optimizedDirectory,
                        suppressedExceptions, loader);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    /**
     * Extends Api19Installer to reuse reportSuppressedExceptions; its own static
     * installWithSuppressed hides the inherited one.
     */
    public static final class Api23Installer extends Api19Installer {
        public static void installApi23(ClassLoader loader, List<File> files, File optimizedDirectory) {
            installWithSuppressed(loader, files, optimizedDirectory);
        }

        public static void installWithSuppressed(ClassLoader classLoader,
                List<File> additionalClassPathEntries, File optimizedDirectory) {
            try {
                Field pathListField = findField(classLoader, "pathList");
                Object dexPathList = pathListField.get(classLoader);
                ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
                // No fallback here: any failure goes straight to the outer catch.
                appendArrayField(dexPathList, "dexElements",
                        makePathElements(dexPathList,
                                new ArrayList<File>(additionalClassPathEntries), optimizedDirectory,
                                suppressedExceptions));
                reportSuppressedExceptions(classLoader, suppressedExceptions);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        public static Object[] makePathElements(Object dexPathList, ArrayList<File> files,
                File optimizedDirectory, ArrayList<IOException> suppressedExceptions) {
            try {
                // Looked up with List parameters to match makePathElements(List, File, List); the
                // ArrayList arguments satisfy it at invoke time.
                Method makeDexElements = findMethod(dexPathList, "makePathElements",
                        new Class<?>[] { List.class, File.class, List.class });
                return (Object[]) makeDexElements.invoke(dexPathList, files, optimizedDirectory,
                        suppressedExceptions);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }

    public static final class LegacyInstaller {
        public static void install(ClassLoader loader, List<File> files) {
            installViaFields(loader, files);
        }

        /**
         * For loaders that keep parallel per-entry arrays instead of a path list. Each file gets a
         * slot at the same index in all four arrays, and the path string grows by ':' plus the
         * absolute path, e.g. base with one extra entry ext becomes base:ext.
         */
        public static void installViaFields(ClassLoader classLoader,
                List<File> additionalClassPathEntries) {
            try {
                int extraSize = additionalClassPathEntries.size();

                Field pathField = findField(classLoader, "path");
                StringBuilder path = new StringBuilder((String) pathField.get(classLoader));
                String[] extraPaths = new String[extraSize];
                File[] extraFiles = new File[extraSize];
                ZipFile[] extraZips = new ZipFile[extraSize];
                DexFile[] extraDexs = new DexFile[extraSize];

                ListIterator<File> iterator = additionalClassPathEntries.listIterator();
                while (iterator.hasNext()) {
                    File additionalEntry = iterator.next();
                    String entryPath = additionalEntry.getAbsolutePath();
                    path.append(':').append(entryPath);
                    // previousIndex after next gives the index of the entry just returned, 0 for
                    // the first.
                    int index = iterator.previousIndex();
                    extraPaths[index] = entryPath;
                    extraFiles[index] = additionalEntry;
                    extraZips[index] = new ZipFile(additionalEntry);
                    // The optimized output is named as the input path plus .dex; an unreadable
                    // file throws here, before any loader field is written.
                    extraDexs[index] = DexFile.loadDex(entryPath, entryPath + ".dex", 0);
                }

                // Fields are written in this order, so a failure partway leaves the earlier fields
                // already extended.
                pathField.set(classLoader, path.toString());
                appendArrayField(classLoader, "mPaths", extraPaths);
                appendArrayField(classLoader, "mFiles", extraFiles);
                appendArrayField(classLoader, "mZips", extraZips);
                try {
                    // A loader without mDexs falls through to building LexFile objects for an
                    // mLexs array instead.
                    appendArrayField(classLoader, "mDexs", extraDexs);
                } catch (Exception e) {
                    e.printStackTrace();
                    Object[] mLexs = new Object[extraDexs.length];
                    for (int i = 0; i < extraDexs.length; i++) {
                        Object lexFile = null;
                        Object mFileName = null;
                        try {
                            Class<?> lexFileClass = Class.forName("dalvik.system.LexFile");
                            Class<?>[] argTypes = { String.class, int.class };
                            // The constructor receives the DexFile's mFileName, and mCookie is
                            // copied over afterwards; any failure leaves that slot empty.
                            mFileName = getFieldValue(extraDexs[i], "mFileName");
                            Object[] argParams = { mFileName, 1 };
                            Constructor<?> constructor = lexFileClass.getDeclaredConstructor(argTypes);
                            constructor.setAccessible(true);
                            lexFile = constructor.newInstance(argParams);
                            Log.d("DexClassLoader", "获取lexFile 实例成功");
                            Object mCookie = getFieldValue(extraDexs[i], "mCookie");
                            setFieldValue(lexFile, "mCookie", mCookie);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Slots whose construction failed stay null, so the appended mLexs array
                        // can contain nulls.
                        if (lexFile != null) {
                            mLexs[i] = lexFile;
                        }
                    }
                    // If mLexs is missing too, the error leaves through the outer catch.
                    appendArrayField(classLoader, "mLexs", mLexs);
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
    }
}
