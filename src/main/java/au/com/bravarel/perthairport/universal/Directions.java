/*
 * Turns a nested directions response map into a tree of plain objects: Directions holds geocoded
 * waypoints and routes, each Route holds legs, and each Leg holds steps. Smaller shared types
 * (Bounds, Location, Polyline, Value) carry coordinates, point strings, and distance or duration
 * values. Each fromJson returns null for a null map, so a child whose map is not supplied by
 * JsonPathReader.getMap comes out null instead of failing. Field names keep the snake_case keys of
 * the source map.
 */
package au.com.bravarel.perthairport.universal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.JsonPathReader;

public class Directions implements Serializable {
	public List<GeocodedWaypoint> geocoded_waypoints;
	public List<Route> routes;
	public String status;

	public static Directions fromJson(Map<String, Object> map) {
		if (map == null) return null;
		Directions directions = new Directions();
		directions.status = JsonPathReader.getString(map, "status");
		// These lists are always created here, so callers get empty lists rather than null when
		// the response has no entries.
		directions.geocoded_waypoints = new ArrayList<>();
		directions.routes = new ArrayList<>();

		List<Map<String, Object>> geocoded_waypoints = JsonPathReader.getListOfMaps(map, "geocoded_waypoints");
		for (Map<String, Object> geocoded_waypoint : geocoded_waypoints) {
			directions.geocoded_waypoints.add(GeocodedWaypoint.fromJson(geocoded_waypoint));
		}
		List<Map<String, Object>> routes = JsonPathReader.getListOfMaps(map, "routes");
		for (Map<String, Object> route : routes) {
			directions.routes.add(Route.fromJson(route));
		}
		return directions;
	}

	/**
	 * The two corners of a route's bounding box.
	 */
	public static class Bounds implements Serializable {
		public Location northeast;
		public Location southwest;

		public static Bounds fromJson(Map<String, Object> map) {
			if (map == null) return null;
			Bounds bounds = new Bounds();
			bounds.northeast = Location.fromJson(JsonPathReader.getMap(map, "northeast"));
			bounds.southwest = Location.fromJson(JsonPathReader.getMap(map, "southwest"));
			return bounds;
		}
	}

	public static class GeocodedWaypoint implements Serializable {
		public String geocoder_status;
		public String place_id;
		public List<String> types;

		public static GeocodedWaypoint fromJson(Map<String, Object> map) {
			if (map == null) return null;
			GeocodedWaypoint geocoded_waypoint = new GeocodedWaypoint();
			geocoded_waypoint.geocoder_status = JsonPathReader.getString(map, "geocoder_status");
			geocoded_waypoint.place_id = JsonPathReader.getString(map, "place_id");
			// types is assigned straight from JsonPathReader.getList, as are waypoint_order and
			// warnings in Route, unlike the waypoint, route, leg and step lists, which are always
			// built fresh here.
			geocoded_waypoint.types = JsonPathReader.getList(map, "types");
			return geocoded_waypoint;
		}
	}

	/**
	 * A coordinate local to directions, stored as Number; it is separate from the helpers Location
	 * used by AirportModel.
	 */
	public static class Location implements Serializable {
		public Number lat;
		public Number lng;

		public static Location fromJson(Map<String, Object> map) {
			if (map == null) return null;
			Location location = new Location();
			location.lat = JsonPathReader.getNumber(map, "lat");
			location.lng = JsonPathReader.getNumber(map, "lng");
			return location;
		}
	}

	public static class Polyline implements Serializable {
		/**
		 * Kept as the raw points string; no decoding happens here.
		 */
		public String points;

		public static Polyline fromJson(Map<String, Object> map) {
			if (map == null) return null;
			Polyline polyline = new Polyline();
			polyline.points = JsonPathReader.getString(map, "points");
			return polyline;
		}
	}

	public static class Route implements Serializable {
		public Bounds bounds;
		public String copyrights;
		public List<Leg> legs;
		public Polyline overview_polyline;
		public String summary;
		public List<String> warnings;
		public List<Number> waypoint_order;

		public static Route fromJson(Map<String, Object> map) {
			if (map == null) return null;
			Route route = new Route();
			route.summary = JsonPathReader.getString(map, "summary");
			route.overview_polyline = Polyline.fromJson(JsonPathReader.getMap(map, "overview_polyline"));
			route.bounds = Bounds.fromJson(JsonPathReader.getMap(map, "bounds"));
			route.waypoint_order = JsonPathReader.getList(map, "waypoint_order");
			route.warnings = JsonPathReader.getList(map, "warnings");
			route.copyrights = JsonPathReader.getString(map, "copyrights");
			// Like steps inside each Leg, this is always a fresh list, empty when getListOfMaps
			// yields no entries.
			route.legs = new ArrayList<>();

			List<Map<String, Object>> legs = JsonPathReader.getListOfMaps(map, "legs");
			for (Map<String, Object> leg : legs) {
				route.legs.add(Leg.fromJson(leg));
			}
			return route;
		}

		/**
		 * One stretch of a route between a start and an end address, with its total distance and
		 * duration and the steps that make it up.
		 */
		public static class Leg implements Serializable {
			public Value distance;
			public Value duration;
			public String end_address;
			public Location end_location;
			public String start_address;
			public Location start_location;
			public List<Step> steps;

			public static Leg fromJson(Map<String, Object> map) {
				if (map == null) return null;
				Leg leg = new Leg();
				leg.distance = Value.fromJson(JsonPathReader.getMap(map, "distance"));
				leg.duration = Value.fromJson(JsonPathReader.getMap(map, "duration"));
				leg.start_location = Location.fromJson(JsonPathReader.getMap(map, "start_location"));
				leg.end_location = Location.fromJson(JsonPathReader.getMap(map, "end_location"));
				leg.start_address = JsonPathReader.getString(map, "start_address");
				leg.end_address = JsonPathReader.getString(map, "end_address");
				leg.steps = new ArrayList<>();

				List<Map<String, Object>> steps = JsonPathReader.getListOfMaps(map, "steps");
				for (Map<String, Object> step : steps) {
					leg.steps.add(Step.fromJson(step));
				}
				return leg;
			}

			/**
			 * A single step of a leg: travel mode, geometry, distance, duration and instruction
			 * text, with the instructions kept as the HTML string read from the map.
			 */
			public static class Step implements Serializable {
				public Value distance;
				public Value duration;
				public Location end_location;
				public String html_instructions;
				public Polyline polyline;
				public Location start_location;
				public String travel_mode;

				public static Step fromJson(Map<String, Object> map) {
					if (map == null) return null;
					Step step = new Step();
					step.travel_mode = JsonPathReader.getString(map, "travel_mode");
					step.polyline = Polyline.fromJson(JsonPathReader.getMap(map, "polyline"));
					step.distance = Value.fromJson(JsonPathReader.getMap(map, "distance"));
					step.duration = Value.fromJson(JsonPathReader.getMap(map, "duration"));
					step.start_location = Location.fromJson(JsonPathReader.getMap(map, "start_location"));
					step.end_location = Location.fromJson(JsonPathReader.getMap(map, "end_location"));
					step.html_instructions = JsonPathReader.getString(map, "html_instructions");
					return step;
				}
			}
		}
	}

	/**
	 * Pairs a display text with its numeric value; both distance and duration use it.
	 */
	public static class Value implements Serializable {
		public String text;
		public Number value;

		public static Value fromJson(Map<String, Object> map) {
			if (map == null) return null;
			Value value = new Value();
			value.value = JsonPathReader.getNumber(map, "value");
			value.text = JsonPathReader.getString(map, "text");
			return value;
		}
	}
}
