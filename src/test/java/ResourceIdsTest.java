/*
 * Checks, by reflection, the generated resource id tables of the Support Library and Play services
 * R classes. The fields helper loads one nested type class such as R$string and maps each declared
 * field name to its value, sorted by name, while typeNames lists the nested types. One test checks
 * how each Support Library id packs package, type and entry, one checks that both tables hold
 * equal names and values, and one checks styleable arrays against their index fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.junit.Test;

public class ResourceIdsTest {
    /**
     * Nested types the packing test walks; styleable is not listed because its fields hold arrays
     * and indices rather than packed ids.
     */
    private static final String[] TYPES = {"anim", "attr", "bool", "color", "dimen", "drawable", "id", "integer",
            "layout", "menu", "string", "style", "xml"};
    private static final Class<?> SUPPORT = android.support.v4.R.class;
    private static final Class<?> PLAY_SERVICES = com.google.android.gms.R.class;

    @Test
    public void supportLibraryIdsHoldPackageTypeAndEntry() throws Exception {
        Map<Integer, String> typeOfByte = new HashMap<>();
        for (String type : TYPES) {
            Integer typeByte = null;
            Set<Integer> entries = new HashSet<>();
            for (Map.Entry<String, Object> field : fields(SUPPORT, type).entrySet()) {
                String name = type + "." + field.getKey();
                int id = (Integer) field.getValue();
                // An id packs as 0xPPTTEEEE, so 0x7f040012 gives package 0x7f, type byte 0x04 and
                // entry 0x0012.
                assertEquals(name + " package", 0x7f, id >>> 24);
                // The first id of a type fixes the type byte that every later id of that type must
                // match.
                if (typeByte == null) {
                    typeByte = (id >> 16) & 0xff;
                }
                assertEquals(name + " type byte", typeByte.intValue(), (id >> 16) & 0xff);
                // Set.add returns false on a repeat, so two fields sharing an entry number fail.
                assertTrue(name + " repeats an entry number", entries.add(id & 0xffff));
            }
            // A type class with no fields leaves typeByte null and fails here.
            assertNotNull(type + " holds no id", typeByte);
            // put returns the type already mapped to this byte, so two types sharing one byte
            // fail.
            String other = typeOfByte.put(typeByte, type);
            assertNull(type + " shares its type byte with " + other, other);
        }
    }

    @Test
    public void playServicesTableHoldsTheSameIds() throws Exception {
        Set<String> types = typeNames(SUPPORT);
        assertEquals(types, typeNames(PLAY_SERVICES));
        for (String type : types) {
            Map<String, Object> support = fields(SUPPORT, type);
            Map<String, Object> playServices = fields(PLAY_SERVICES, type);
            assertEquals(type + " names", support.keySet(), playServices.keySet());
            for (String name : support.keySet()) {
                // deepEquals compares int[] styleable arrays by content and boxed ints by value.
                assertTrue(type + "." + name, Objects.deepEquals(support.get(name), playServices.get(name)));
            }
        }
    }

    @Test
    public void styleableIndicesPointAtTheirAttributes() throws Exception {
        for (Class<?> r : Arrays.asList(SUPPORT, PLAY_SERVICES)) {
            Map<String, Object> styleable = fields(r, "styleable");
            Map<String, Object> attr = fields(r, "attr");
            Map<String, int[]> sets = new TreeMap<>();
            for (Map.Entry<String, Object> field : styleable.entrySet()) {
                if (field.getValue() instanceof int[]) {
                    int[] ids = (int[]) field.getValue();
                    // Strict ascent also rules out a repeated id within one array.
                    for (int i = 1; i < ids.length; i++) {
                        assertTrue(r.getName() + " " + field.getKey() + " ascends at " + i, ids[i - 1] < ids[i]);
                    }
                    sets.put(field.getKey(), ids);
                }
            }
            Map<String, Set<Integer>> indexed = new HashMap<>();
            for (Map.Entry<String, Object> field : styleable.entrySet()) {
                if (field.getValue() instanceof int[]) {
                    continue;
                }
                String name = r.getName() + " " + field.getKey();
                String set = null;
                // Of arrays A and A_B, field A_B_c matches both; A_B sorts later in the TreeMap,
                // so the longest matching name is kept.
                for (String candidate : sets.keySet()) {
                    if (field.getKey().startsWith(candidate + "_")) {
                        set = candidate;
                    }
                }
                assertNotNull(name + " names no styleable", set);
                int[] ids = sets.get(set);
                int index = (Integer) field.getValue();
                assertTrue(name + " lies outside " + set, index >= 0 && index < ids.length);
                // Dropping the array name and underscore turns MapAttrs_cameraZoom into
                // cameraZoom.
                String attrName = field.getKey().substring(set.length() + 1);
                // For these attributes only the package byte is checked, against 0x01.
                if (attrName.startsWith("android_")) {
                    assertEquals(name + " package", 0x01, ids[index] >>> 24);
                } else {
                    assertEquals(name, attr.get(attrName), ids[index]);
                }
                indexed.computeIfAbsent(set, k -> new HashSet<>()).add(index);
            }
            // Each index was checked to lie in range, so a count of distinct indices equal to the
            // length means every position of the array is named; an array with no index fields
            // passes only when empty.
            for (Map.Entry<String, int[]> set : sets.entrySet()) {
                Set<Integer> indices = indexed.getOrDefault(set.getKey(), new HashSet<>());
                assertEquals(r.getName() + " " + set.getKey() + " indexed positions", set.getValue().length,
                        indices.size());
            }
        }
    }

    private static Set<String> typeNames(Class<?> r) {
        Set<String> names = new TreeSet<>();
        for (Class<?> type : r.getDeclaredClasses()) {
            names.add(type.getSimpleName());
        }
        return names;
    }

    private static Map<String, Object> fields(Class<?> r, String type) throws Exception {
        Map<String, Object> values = new TreeMap<>();
        // The nested class is loaded by its binary name, such as R$string, and get(null) reads
        // each field without an instance.
        for (Field field : Class.forName(r.getName() + "$" + type).getDeclaredFields()) {
            values.put(field.getName(), field.get(null));
        }
        return values;
    }
}
