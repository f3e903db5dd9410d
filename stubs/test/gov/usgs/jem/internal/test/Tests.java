/*
 * Stand-in for the gov.usgs.jem.internal framework: a small working replacement of its test
 * helpers. A test class must hold a test method for each public method of the class it tests.
 */
package gov.usgs.jem.internal.test;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Assert;

/**
 * Test helpers.
 */
public final class Tests {

    /**
     * Fails unless the test class holds a method test&lt;Name&gt; (getIndex gives testGetIndex) for
     * each public method the type declares. Methods the compiler generates, such as an enum's
     * values and valueOf, are left out.
     *
     * @param p_Type
     *            the class under test
     * @param p_TestClass
     *            the test class
     */
    public static void assertHasRequiredMethods(final Class<?> p_Type, final Class<?> p_TestClass) {
        final Set<String> testNames = Arrays.stream(p_TestClass.getMethods())
                .map(Method::getName)
                .collect(Collectors.toSet());
        final Set<String> missing = new TreeSet<>();
        for (final Method method : p_Type.getDeclaredMethods()) {
            if (!Modifier.isPublic(method.getModifiers()) || method.isSynthetic()
                    || isEnumMethod(p_Type, method)) {
                continue;
            }
            final String name = method.getName();
            final String testName = "test" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            if (!testNames.contains(testName)) {
                missing.add(testName);
            }
        }
        Assert.assertTrue(String.format("%s lacks test methods %s", p_TestClass.getName(), missing),
                missing.isEmpty());
    }

    /**
     * Tells whether a method is the values() or valueOf(String) that the compiler adds to an enum.
     *
     * @param p_Type
     *            the declaring class
     * @param p_Method
     *            the method
     * @return true for an enum's values and valueOf
     */
    private static boolean isEnumMethod(final Class<?> p_Type, final Method p_Method) {
        if (!p_Type.isEnum()) {
            return false;
        }
        final Class<?>[] params = p_Method.getParameterTypes();
        return p_Method.getName().equals("values") && params.length == 0
                || p_Method.getName().equals("valueOf") && Arrays.equals(params, new Class<?>[] { String.class });
    }

    private Tests() {
        // util class
    }
}
