/*
 * Tests of the common layer's building blocks, each a round trip or a printed form checked against
 * fixed expectations. UUIDs go to text and back and must order consistently, JSON is parsed,
 * serialized and parsed again, and a model object passes through two marshaller types. A query
 * prints its filter, and a tar file is written with two kinds of entry and read back. The tests
 * share no state, and each builds its own input.
 */
package com.ibm.team.repository.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

import com.ibm.team.repository.common.internal.content.util.tar.TarEntry;
import com.ibm.team.repository.common.internal.content.util.tar.TarInputStream;
import com.ibm.team.repository.common.internal.content.util.tar.TarOutputStream;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.migration.internal.util.FileUtil;

/**
 * Rules of the common layer that the jobs rest on: ids, JSON, marshalling, queries and tar files.
 */
public class CommonLayerTest {

    @Test
    public void uuidTextFormRoundTripsAndOrders() {
        UUID first = UUID.generate();
        UUID second = UUID.generate();
        // The text form must parse back to an equal UUID, so it carries the whole value; the next
        // line fixes its length at 23 characters.
        assertEquals(first, UUID.valueOf(first.getUuidValue()));
        assertEquals(23, first.getUuidValue().length());
        assertNotEquals(first, second);
        // compareTo must be antisymmetric: if first.compareTo(second) gives a negative number,
        // second.compareTo(first) must give a positive one, so their signs negate each other.
        assertEquals(-Integer.signum(first.compareTo(second)), Integer.signum(second.compareTo(first)));
        try {
            UUID.valueOf("not a uuid"); //$NON-NLS-1$
            fail();
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void jsonRoundTrip() throws Exception {
        // The input covers escaped quotes inside a string, an integer, and an array holding a
        // boolean, a null and a nested object with a decimal.
        JSONObject object = JSONObject.parse(new StringReader("{\"name\":\"a \\\"b\\\"\",\"n\":3,\"list\":[true,null,{\"x\":1.5}]}")); //$NON-NLS-1$
        assertEquals("a \"b\"", object.get("name")); //$NON-NLS-1$ //$NON-NLS-2$
        // Integers come back as Long, not Integer, so the expected value is written as 3L.
        assertEquals(3L, object.get("n")); //$NON-NLS-1$
        assertTrue(object.get("list") instanceof JSONArray); //$NON-NLS-1$
        StringWriter writer = new StringWriter();
        object.serialize(writer);
        // Equality after serializing and parsing again needs the writer to re-escape the quotes
        // and to keep each value's type.
        assertEquals(object, JSONObject.parse(new StringReader(writer.toString())));
    }

    @Test
    public void modelObjectsRoundTripThroughXmlAndJsonMarshallers() throws Exception {
        ServerDescription description = RepositoryFactory.eINSTANCE.createServerDescription();
        description.setPublicUriRoot("https://example.org/ccm"); //$NON-NLS-1$
        for (MarshallerType type : new MarshallerType[] {MarshallerType.EOBJECT_LITERAL, MarshallerType.JSON_LITERAL}) {
            Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(type);
            // The cast relies on the demarshalled object being of the same model class as the one
            // marshalled.
            ServerDescription copy = (ServerDescription) marshaller.demarshalObjectFromString(marshaller.marshalObjectToString(description));
            assertEquals(type.toString(), description.getPublicUriRoot(), copy.getPublicUriRoot());
        }
    }

    @Test
    public void queryPrintsItsFilter() {
        IItemQuery query = IItemQuery.FACTORY.newInstance(ContributorQueryModel.ROOT);
        // The first string argument is printed as ?1, and the two conditions are joined by _and.
        query.filter(ContributorQueryModel.ROOT.userId()._eq(query.newStringArg())._and(ContributorQueryModel.ROOT.archived()._isFalse()));
        String text = query.toString();
        assertTrue(text, text.contains("from Contributor")); //$NON-NLS-1$
        assertTrue(text, text.contains("userId = ?1")); //$NON-NLS-1$
        // Either printed form of false is accepted.
        assertTrue(text, text.contains("archived = false") || text.contains("archived = 0")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    public void tarRoundTrip() throws Exception {
        File file = Files.createTempFile("export", ".tar").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
        byte[] content = "item state".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
        try (TarOutputStream out = new TarOutputStream(file.getPath())) {
            // as the migration export writes its entries: gzipped, size known only at the end
            FileUtil.addTarEntry(out, "items/a.xml", new ByteArrayInputStream(content)); //$NON-NLS-1$
            // This entry is opened without its size, which is written only when closeEntry runs.
            out.putNextEntryUnknownSize(new TarEntry("items/b.xml", 0644, 0, 0, 0, 0, (byte) '0', "", "", "", 0, 0, 0, 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            out.write(content);
            out.closeEntry();
        }
        try (TarInputStream in = new TarInputStream(new FileInputStream(file))) {
            for (String name : new String[] {"items/a.xml", "items/b.xml"}) { //$NON-NLS-1$ //$NON-NLS-2$
                TarEntry entry = in.getNextEntry();
                assertEquals(name, entry.getName());
                byte[] data = in.readAllBytes();
                // For both entries, the size in the header must equal the bytes actually read,
                // including the entry whose size was unknown when it was opened.
                assertEquals(data.length, entry.getSize());
                // Only a.xml is gunzipped before comparing, because FileUtil.addTarEntry stores
                // its content compressed while b.xml holds the raw bytes.
                byte[] read = name.endsWith("a.xml") ? new GZIPInputStream(new ByteArrayInputStream(data)).readAllBytes() : data; //$NON-NLS-1$
                assertEquals("item state", new String(read, StandardCharsets.UTF_8)); //$NON-NLS-1$
            }
            // After the two entries the stream returns null, marking the end of the archive.
            assertEquals(null, in.getNextEntry());
        }
    }
}
