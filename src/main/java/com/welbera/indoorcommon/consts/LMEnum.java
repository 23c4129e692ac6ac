/*
 * Groups three int-coded enums: initialization results, execution modes and resource download
 * modes. Each constant stores a fixed int, exposed through value(). Each enum has a static lookup
 * that maps an int back to its constant and falls back to that enum's unknown member when nothing
 * matches. ResourceMode can also derive a download mode from an ExecutionMode, which links the
 * second and third enums.
 */
package com.welbera.indoorcommon.consts;

public class LMEnum {
	public enum InitState {
		SUCCESS_INIT(0),
		FAIL_SERVER_CONNECTION(1),
		FAIL_CONNECTION_TIMEOUT(2),
		FAIL_INVALID_PARAMETER(3),
		FAIL_NOT_SUPPORT_BLE(4),
		FAIL_LOAD_TOPOLOGY(5),
		FAIL_LOAD_BEACON_LIST(6),
		FAIL_LOAD_TOPOLOGY_AND_BEACON_LIST(7),
		FAIL_INVALID_LOG_SERVER (8),
		FAIL_SERVER_DATA_PARSING (9),
		FAIL_UNKNOWN(10);

		/**
		 * The lookup in getInitState matches on this code, not on ordinal(), although the two
		 * happen to agree for every constant here.
		 */
		private final int value;

		InitState(int value) { this.value = value; }
		public int value() { return value; }
		
		/**
		 * Compares stateValue with each code in turn. The code 10 and any unlisted code, such as
		 * -1 or 11, both end at FAIL_UNKNOWN, so passing value() back in returns the same constant
		 * for every member.
		 */
		public static InitState getInitState(int stateValue) {
			InitState result = FAIL_UNKNOWN;
			
			if (stateValue == SUCCESS_INIT.value) result = SUCCESS_INIT;
			else if (stateValue == FAIL_SERVER_CONNECTION.value) result = FAIL_SERVER_CONNECTION;
			else if (stateValue == FAIL_CONNECTION_TIMEOUT.value) result = FAIL_CONNECTION_TIMEOUT;
			else if (stateValue == FAIL_INVALID_PARAMETER.value) result = FAIL_INVALID_PARAMETER;
			else if (stateValue == FAIL_NOT_SUPPORT_BLE.value) result = FAIL_NOT_SUPPORT_BLE;
			else if (stateValue == FAIL_LOAD_TOPOLOGY.value) result = FAIL_LOAD_TOPOLOGY;
			else if (stateValue == FAIL_LOAD_BEACON_LIST.value) result = FAIL_LOAD_BEACON_LIST;
			else if (stateValue == FAIL_LOAD_TOPOLOGY_AND_BEACON_LIST.value) result = FAIL_LOAD_TOPOLOGY_AND_BEACON_LIST;
			else if (stateValue == FAIL_INVALID_LOG_SERVER.value) result = FAIL_INVALID_LOG_SERVER;
			else if (stateValue == FAIL_SERVER_DATA_PARSING.value) result = FAIL_SERVER_DATA_PARSING;
			return result;
		}
	}

	public enum ExecutionMode {
		MODE_ROUTE(0),
		MODE_NAVIGATION(1),
		MODE_UNKNOWN(2);

		private final int value;

		ExecutionMode(int value) { this.value = value; }
		public int value() { return value; }
		
		/**
		 * Only 0 and 1 are tested. The value 2, which is MODE_UNKNOWN's own code, reaches it
		 * through the default, as does any other int.
		 */
		public static ExecutionMode getExecutionMode(int stateValue) {
			ExecutionMode result = MODE_UNKNOWN;
			
			if (stateValue == MODE_ROUTE.value) result = MODE_ROUTE;
			else if (stateValue == MODE_NAVIGATION.value) result = MODE_NAVIGATION;
			
			return result;
		}
	}
	
	public enum ResourceMode {
		MODE_TOPOLOGY(0),
		MODE_BEACON(1),
		MODE_TOPOLOGY_AND_BEACON(2),
		MODE_UNKNOWN(3);
		
		private final int value;
		
		ResourceMode(int value) { this.value = value; }
		public int value() { return value; }
		
		/**
		 * Maps 0, 1 and 2 to their modes; 3 and any other value return MODE_UNKNOWN.
		 */
		public static ResourceMode getResourceDownloadMode(int modeValue) {
			ResourceMode result = MODE_UNKNOWN;
			
			if (modeValue == MODE_TOPOLOGY.value) result = MODE_TOPOLOGY;
			else if (modeValue == MODE_BEACON.value) result = MODE_BEACON;
			else if (modeValue == MODE_TOPOLOGY_AND_BEACON.value) result = MODE_TOPOLOGY_AND_BEACON;
			
			
			return result;
		}
		
		/**
		 * MODE_ROUTE gives MODE_TOPOLOGY and MODE_NAVIGATION gives MODE_TOPOLOGY_AND_BEACON.
		 * Because the comparison uses ==, a null argument does not throw and yields MODE_UNKNOWN,
		 * as MODE_UNKNOWN does.
		 */
		public static ResourceMode changeExecutionModeToResourceMode(ExecutionMode mode) {
			ResourceMode result = MODE_UNKNOWN;
			
			if (mode == ExecutionMode.MODE_ROUTE) result = MODE_TOPOLOGY;
			else if (mode == ExecutionMode.MODE_NAVIGATION) result = MODE_TOPOLOGY_AND_BEACON;
			
			return result;
		}
	}
}
