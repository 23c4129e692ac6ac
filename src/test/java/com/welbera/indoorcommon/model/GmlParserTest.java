/*
 * Checks that GmlParser.Decode turns one two-floor GML resource into a topology list, both from a
 * file path and from a stream. It also checks that Decode returns null instead of throwing on
 * broken XML or a missing file. The first test reads project fields, per-floor totals, nodes with
 * their floor moves, and links, then decodes the same resource again with resizing on. The second
 * feeds an unclosed document and a path that does not exist.
 */
package com.welbera.indoorcommon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welbera.indoorcommon.model.topologyMgr.topology.GmlParser;
import com.welbera.indoorcommon.model.topologyMgr.topology.LinkObj;
import com.welbera.indoorcommon.model.topologyMgr.topology.NodeObj;
import com.welbera.indoorcommon.model.topologyMgr.topology.TopoListObj;
import com.welbera.indoorcommon.model.topologyMgr.topology.TopoObj;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GML topology parsing. */
@RunWith(RobolectricTestRunner.class)
public class GmlParserTest {

	@Test
	public void decodesFloorsNodesLinksAndTotalsFromFileAndStream() throws Exception {
		File file = new File(getClass().getResource("/topology/two_floors.gml").toURI());
		// false keeps coordinates as they are in the file; compare the resized decode further
		// down.
		TopoListObj topology = GmlParser.Decode(file.getPath(), false);

		assertEquals(42, topology.getMapProjectId());
		assertEquals("Test site", topology.getMapProjectName());
		assertEquals("2.1", topology.getGmlVersion());
		// The project total of 17 matches the floors' own totals, 12 on the first floor and 5 on
		// the second.
		assertEquals(17, topology.getTotalLength());
		assertEquals(13, topology.getTotalTime());
		assertEquals(2, topology.getTopoArray().size());

		TopoObj first = topology.getTopoArray().get(0);
		assertEquals(7, first.getBuildingId());
		assertEquals("SC1", first.getSceneId());
		assertEquals(1, first.getFloorId());
		assertEquals("1F", first.getFloorName());
		assertEquals(12, first.getTotalLength());
		assertEquals(9, first.getTotalTime());
		assertEquals(2, first.getNodeList().size());
		// Index 1 is the first floor's second node, the one that carries a floor move.
		NodeObj lift = first.getNodeList().get(1);
		assertEquals("N2", lift.getGmlId());
		assertEquals(71, lift.getNodeType());
		assertEquals(13.5, lift.getPos().getPosX(), 1e-9);
		assertEquals("1F", lift.getPos().getFloorID());
		assertEquals("E1", lift.getFloorMove().getMoveId());
		assertTrue(lift.getFloorMove().isAvailableFlag());
		LinkObj lobby = first.getLinkList().get(0);
		assertEquals(11, lobby.getLinkId());
		// The link runs from node id 1 to node id 2, read through getsNodeId and geteNodeId.
		assertEquals(1, lobby.getsNodeId());
		assertEquals(2, lobby.geteNodeId());

		TopoObj second = topology.getTopoArray().get(1);
		assertEquals(2, second.getFloorId());
		assertEquals(5, second.getTotalLength());
		assertFalse(second.getNodeList().get(0).getFloorMove().isAvailableFlag());
		// The second floor's second node has exactly one adjacency entry, 2.
		assertEquals(Arrays.asList(2), second.getNodeList().get(1).getAdjacencyLink());

		// the stream form, resized: coordinates in centimetres
		TopoListObj resized = GmlParser.Decode(getClass().getResourceAsStream("/topology/two_floors.gml"), true);
		assertEquals(2, resized.getTopoArray().size());
		// With resizing, the first node's x reads 150.0 and the second floor's link point y reads
		// 700.0.
		assertEquals(150.0, resized.getTopoArray().get(0).getNodeList().get(0).getPos().getPosX(), 1e-9);
		assertEquals(700.0, resized.getTopoArray().get(1).getLinkList().get(0).getPosList().get(1).getPosY(), 1e-9);
	}

	@Test
	public void malformedOrMissingGmlGivesNull() {
		// The document stops after an opening tag, so it cannot be parsed as XML; Decode must
		// return null rather than a partial topology.
		String broken = "<IndoorFeatures><site id=\"1\" name=\"x\"><X_floor number=\"1\">";
		assertNull(GmlParser.Decode(new ByteArrayInputStream(broken.getBytes(StandardCharsets.UTF_8)), false));
		// The path form also returns null when the file does not exist.
		assertNull(GmlParser.Decode("/no/such/topology.gml", false));
	}
}
