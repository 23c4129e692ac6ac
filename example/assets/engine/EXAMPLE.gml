<?xml version="1.0" encoding="UTF-8"?>
<IndoorFeatures xmlns:gml="http://www.opengis.net/gml">
  <gmlVersion>1.0</gmlVersion>
  <site id="1" name="Example">
    <totalLength>20</totalLength>
    <totalTime>14</totalTime>
    <scene id="S1">
      <building id="1" name="Example building">
        <X_floor number="1" displayname="1F">
          <state><State gml:id="N1"><node_id>1</node_id><node_name>Entrance</node_name><node_type>5</node_type><gml:Pos>0,0,0</gml:Pos><floor_id>1F</floor_id><link_cnt>1</link_cnt><adjacency_link>1</adjacency_link></State></state>
          <state><State gml:id="N2"><node_id>2</node_id><node_name>Corner</node_name><node_type>3</node_type><gml:Pos>10,0,0</gml:Pos><floor_id>1F</floor_id><link_cnt>2</link_cnt><adjacency_link>1,2</adjacency_link></State></state>
          <state><State gml:id="N3"><node_id>3</node_id><node_name>Room</node_name><node_type>4</node_type><gml:Pos>10,10,0</gml:Pos><floor_id>1F</floor_id><link_cnt>1</link_cnt><adjacency_link>2</adjacency_link></State></state>
          <transition><Transition gml:id="L1" serialid="1"><link_name>Hall</link_name><snode>1</snode><enode>2</enode><length>10</length><move_time>7</move_time><link_type>1</link_type><gml:posList>0,0,0,10,0,0</gml:posList></Transition></transition>
          <transition><Transition gml:id="L2" serialid="2"><link_name>Door</link_name><snode>2</snode><enode>3</enode><length>10</length><move_time>7</move_time><link_type>1</link_type><gml:posList>10,0,0,10,10,0</gml:posList></Transition></transition>
        </X_floor>
      </building>
    </scene>
  </site>
</IndoorFeatures>
