<?xml version="1.0" encoding="UTF-8"?>
<IndoorFeatures xmlns:gml="http://www.opengis.net/gml">
  <gmlVersion>2.1</gmlVersion>
  <site id="42" name="Test site">
    <totalLength>17</totalLength>
    <totalTime>13</totalTime>
    <scene id="SC1">
      <building id="7" name="Tower">
        <X_floor number="1" displayname="1F">
          <state><State gml:id="N1"><node_id>1</node_id><node_name>Gate</node_name><node_type>5</node_type><gml:Pos>1.5,2,0</gml:Pos><floor_id>1F</floor_id><link_cnt>1</link_cnt><adjacency_link>1</adjacency_link></State></state>
          <state><State gml:id="N2"><node_id>2</node_id><node_name>Lift 1F</node_name><node_type>71</node_type><gml:Pos>13.5,2,0</gml:Pos><floor_id>1F</floor_id><floor_move_id>E1</floor_move_id><floor_move_available>true</floor_move_available><link_cnt>1</link_cnt><adjacency_link>1</adjacency_link></State></state>
          <transition><Transition gml:id="L1" serialid="11"><link_name>Lobby</link_name><snode>1</snode><enode>2</enode><length>12</length><move_time>9</move_time><link_type>1</link_type><gml:posList>1.5,2,0,13.5,2,0</gml:posList></Transition></transition>
        </X_floor>
        <X_floor number="2" displayname="2F">
          <state><State gml:id="N3"><node_id>3</node_id><node_name>Lift 2F</node_name><node_type>71</node_type><gml:Pos>13.5,2,4</gml:Pos><floor_id>2F</floor_id><floor_move_id>E1</floor_move_id><floor_move_available>false</floor_move_available><link_cnt>1</link_cnt><adjacency_link>2</adjacency_link></State></state>
          <state><State gml:id="N4"><node_id>4</node_id><node_name>Office</node_name><node_type>4</node_type><gml:Pos>13.5,7,4</gml:Pos><floor_id>2F</floor_id><link_cnt>1</link_cnt><adjacency_link>2</adjacency_link></State></state>
          <transition><Transition gml:id="L2" serialid="12"><link_name>Corridor</link_name><snode>3</snode><enode>4</enode><length>5</length><move_time>4</move_time><link_type>2</link_type><gml:posList>13.5,2,4,13.5,7,4</gml:posList></Transition></transition>
        </X_floor>
      </building>
    </scene>
  </site>
</IndoorFeatures>
