/*
 * Holds the download descriptors for three resources: topology, beacon list and relation list.
 * Each resource has a file name, a URL, a version and a flag saying whether it should be
 * downloaded. The strings start as null and the flags as false until a caller sets them, and this
 * class neither checks nor derives any field from another. toString joins all twelve fields into
 * one line for logging.
 */
package com.welbera.indoorcommon.model.resourceLoaderMgr;

public class LMResourceList {
    /**
     * Topology group. These four fields are independent, so a URL can be set without a file name
     * or version, and the download flag stays false unless setDownloadTopology is called.
     */
    private String m_topologyFileName = null;
    private String m_topologyUrl = null;
    private String m_topologyVersion = null;
    private boolean m_downloadTopology = false;

    public String getTopologyFileName() {
        return m_topologyFileName;
    }

    public void setTopologyFileName(String topologyFileName) {
        m_topologyFileName = topologyFileName;
    }

    public String getTopologyUrl() {
        return m_topologyUrl;
    }

    public void setTopologyUrl(String topologyUrl) {
        m_topologyUrl = topologyUrl;
    }

    public String getTopologyVersion() {
        return m_topologyVersion;
    }

    public void setTopologyVersion(String topologyVersion) {
        m_topologyVersion = topologyVersion;
    }

    public boolean isDownloadTopology() {
        return m_downloadTopology;
    }

    public void setDownloadTopology(boolean topologyDownload) {
        m_downloadTopology = topologyDownload;
    }

    /**
     * Beacon list group, with the same rules as the topology fields: defaults are null and false,
     * and nothing ties the flag to the version or URL.
     */
    private String m_beaconListFileName = null;
    private String m_beaconListUrl = null;
    private String m_beaconListVersion = null;
    private boolean m_downloadBeaconList = false;

    public String getBeaconListFileName() {
        return m_beaconListFileName;
    }

    public void setBeaconListFileName(String beaconListFileName) {
        m_beaconListFileName = beaconListFileName;
    }

    public String getBeaconListUrl() {
        return m_beaconListUrl;
    }

    public void setBeaconListUrl(String beaconListUrl) {
        m_beaconListUrl = beaconListUrl;
    }

    public String getBeaconListVersion() {
        return m_beaconListVersion;
    }

    public void setBeaconListVersion(String beaconListVersion) {
        m_beaconListVersion = beaconListVersion;
    }

    public boolean isDownloadBeaconList() {
        return m_downloadBeaconList;
    }

    public void setDownloadBeaconList(boolean beaconListDownload) {
        m_downloadBeaconList = beaconListDownload;
    }

    /**
     * Relation list group, laid out like the other two. Its getters return null until the matching
     * setter runs.
     */
    private String m_relationListFileName = null;
    private String m_relationListUrl = null;
    private String m_relationListVersion = null;
    private boolean m_downloadRelationList = false;

    public String getRelationListFileName() {
        return m_relationListFileName;
    }

    public void setRelationListFileName(String relationListFileName) {
        m_relationListFileName = relationListFileName;
    }

    public String getRelationListUrl() {
        return m_relationListUrl;
    }

    public void setRelationListUrl(String relationListUrl) {
        m_relationListUrl = relationListUrl;
    }

    public String getRelationListVersion() {
        return m_relationListVersion;
    }

    public void setRelationListVersion(String relationListVersion) {
        m_relationListVersion = relationListVersion;
    }

    public boolean isDownloadRelationList() {
        return m_downloadRelationList;
    }

    public void setDownloadRelationList(boolean relationListDownload) {
        m_downloadRelationList = relationListDownload;
    }

    /**
     * Output starts with "++" and separates fields with ", ", with no separator after the last
     * one. For a fresh instance it reads "++m_topologyFileName=null, m_topologyUrl=null, ...,
     * m_downloadRelationList=false". Null strings print as "null" through string concatenation
     * rather than throwing.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("++");
        sb.append("m_topologyFileName=" + m_topologyFileName).append(", ");
        sb.append("m_topologyUrl=" + m_topologyUrl).append(", ");
        sb.append("m_topologyVersion=" + m_topologyVersion).append(", ");
        sb.append("m_downloadTopology=" + m_downloadTopology).append(", ");

        sb.append("m_beaconListFileName=" + m_beaconListFileName).append(", ");
        sb.append("m_beaconListUrl=" + m_beaconListUrl).append(", ");
        sb.append("m_beaconListVersion=" + m_beaconListVersion).append(", ");
        sb.append("m_downloadBeaconList=" + m_downloadBeaconList).append(", ");

        sb.append("m_relationListFileName=" + m_relationListFileName).append(", ");
        sb.append("m_relationListUrl=" + m_relationListUrl).append(", ");
        sb.append("m_relationListVersion=" + m_relationListVersion).append(", ");
        sb.append("m_downloadRelationList=" + m_downloadRelationList);


        return sb.toString();
    }

}
