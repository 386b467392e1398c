package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Waste collection (API.md 6.10): the collection zones of each city from data/waste.json (an area and the calendars of
 * what is picked up there, each with a start date and frequency_options), and the waste addresses users save with the
 * pickup reminder they set per calendar. Pickup dates are computed from each calendar's start date and recurrence:
 * weekly on days_of_week every number_of_weeks weeks counted from the start date's week, monthly on month_dates,
 * yearly on year_dates (MM-dd), else the start date alone. A city whose licence (city_info.modules) does not cover the
 * waste calendar gets its calls refused.
 */
final class Waste {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US);
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    private static final JsonObject NOT_OFFERED = CityServer.failure("The waste calendar is not offered in this city.");
    /** How many days ahead get_waste_events lists pickups. */
    static final int EVENT_DAYS = 42;

    /** One saved waste address of a user. */
    private static final class Address {
        final String id;
        JsonObject fields;
        double latitude;
        double longitude;
        /** waste_calendar_id -> reminder. */
        final Map<String, JsonObject> reminders = new LinkedHashMap<>();
        JsonObject lastReminder;

        Address(String id) {
            this.id = id;
        }
    }

    private final CityServer server;
    private final JsonObject seed;
    /** city id + " " + user -> saved addresses. */
    private final Map<String, List<Address>> addresses = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(500);

    Waste(CityServer server) throws IOException {
        this.server = server;
        seed = CityData.readJson(server.dataDir.resolve("waste.json"));
        server.add("get_calendars_by_address", this::calendarsByAddress);
        server.add("save_waste_address", this::saveAddress);
        server.add("get_waste_events", this::events);
        server.add("get_waste_setting", this::setting);
        server.add("save_waste_notification", this::saveReminder);
        server.add("delete_user_account", this::deleteAccount);
        // Answers the waste_accounts part (all the waste calendar needs); the utility billing accounts may take this
        // path over and ask wasteAccounts() for that part.
        server.add("inc_get_accounts_user", this::accounts);
    }

    // ---------------------------------------------------------------- what other service areas ask

    /** Whether the city's licence covers the waste calendar module (city_info.modules). */
    boolean licensed(String cityId) {
        return server.licensed(cityId, "waste_calendar");
    }

    /** The user's waste addresses in the shape of inc_get_accounts_user's waste_accounts. */
    synchronized JsonArray wasteAccounts(String cityId, String user) {
        JsonArray list = new JsonArray();
        for (Address a : addressesOf(cityId, user)) list.add(account(cityId, a));
        return list;
    }

    /** The next pickup of each calendar at each of the user's addresses: {title, full_address, next_recurring_timestamp}. */
    synchronized JsonArray nextPickups(String cityId, String user) {
        JsonArray list = new JsonArray();
        for (Address a : addressesOf(cityId, user)) {
            for (JsonObject calendar : calendarsAt(cityId, a.latitude, a.longitude)) {
                JsonObject pickup = new JsonObject();
                pickup.addProperty("title", text(calendar, "category"));
                pickup.addProperty("full_address", text(a.fields, "street_address") + ", " + text(a.fields, "city") + ", "
                        + text(a.fields, "state") + " " + text(a.fields, "zip"));
                pickup.addProperty("next_recurring_timestamp", nextPickup(calendar));
                list.add(pickup);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- endpoints

    /** get_calendars_by_address: the calendars of the zones whose area holds the address's point. */
    private synchronized JsonElement calendarsByAddress(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        if (!licensed(cityId)) return NOT_OFFERED;
        List<JsonObject> calendars = calendarsAt(cityId, number(request, "latitude"), number(request, "longitude"));
        if (calendars.isEmpty()) return CityServer.failure("No collection zone serves this address.");
        JsonArray zones = new JsonArray();
        for (JsonObject calendar : calendars) zones.add(zone(calendar, null));
        JsonObject answer = CityServer.success();
        answer.add("response_data", zones);
        return answer;
    }

    /** save_waste_address: stores a new address for the user, or changes the one named by waste_address_id. */
    private synchronized JsonElement saveAddress(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        if (!licensed(cityId)) return NOT_OFFERED;
        JsonObject fields = new JsonObject();
        for (String name : new String[]{"street_address", "city", "state", "zip"}) {
            if (CityServer.field(request, name).isEmpty()) {
                return CityServer.failure("Please enter the street address, city, state and zip.");
            }
            fields.addProperty(name, CityServer.field(request, name));
        }
        double latitude = number(request, "latitude");
        double longitude = number(request, "longitude");
        List<JsonObject> calendars = calendarsAt(cityId, latitude, longitude);
        if (calendars.isEmpty()) return CityServer.failure("No collection zone serves this address.");
        List<Address> mine = addressesOf(cityId, server.userOf(request));
        String id = CityServer.field(request, "waste_address_id");
        Address address = id.isEmpty() ? null : find(mine, id);
        if (!id.isEmpty() && address == null) return CityServer.failure("Unknown waste address " + id + ".");
        if (address == null) {
            address = new Address(String.valueOf(ids.incrementAndGet()));
            mine.add(address);
        }
        address.fields = fields;
        address.latitude = latitude;
        address.longitude = longitude;
        JsonArray trash = new JsonArray();
        for (JsonObject calendar : calendars) {
            JsonObject item = new JsonObject();
            item.addProperty("category", text(calendar, "category"));
            item.addProperty("category_id", text(calendar, "waste_calendar_id"));
            item.addProperty("start_date", text(calendar, "start_date"));
            item.addProperty("waste_address_id", address.id);
            item.addProperty("is_recurring", "yes");
            item.add("frequency_options", calendar.get("frequency_options"));
            trash.add(item);
        }
        JsonObject answer = CityServer.success();
        answer.add("response_data", trash);
        answer.add("waste_address", account(cityId, address));
        return answer;
    }

    /** get_waste_events: every pickup of the next EVENT_DAYS days at each of the user's addresses, by date. */
    private synchronized JsonElement events(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        if (!licensed(cityId)) return NOT_OFFERED;
        List<Address> mine = addressesOf(cityId, server.userOf(request));
        if (mine.isEmpty()) return CityServer.failure("No waste address is saved yet.");
        List<JsonObject> events = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (Address a : mine) {
            for (JsonObject calendar : calendarsAt(cityId, a.latitude, a.longitude)) {
                for (LocalDate day : pickups(calendar, today, today.plusDays(EVENT_DAYS))) {
                    JsonObject event = new JsonObject();
                    event.addProperty("category", text(calendar, "category"));
                    event.addProperty("category_id", text(calendar, "waste_calendar_id"));
                    event.addProperty("start_date", day.toString());
                    event.addProperty("waste_address_id", a.id);
                    event.addProperty("is_recurring", "no");
                    event.add("frequency_options", calendar.get("frequency_options"));
                    events.add(event);
                }
            }
        }
        events.sort((x, y) -> text(x, "start_date").compareTo(text(y, "start_date")));
        JsonArray list = new JsonArray();
        events.forEach(list::add);
        JsonObject answer = CityServer.success();
        answer.add("response_data", list);
        return answer;
    }

    /** get_waste_setting: whether the city offers text reminders. */
    private JsonElement setting(Multipart request) {
        if (!licensed(CityServer.field(request, "city_id"))) return NOT_OFFERED;
        JsonObject city = seed.getAsJsonObject(CityServer.field(request, "city_id"));
        JsonObject answer = CityServer.success();
        answer.add("response_data", city.get("settings"));
        return answer;
    }

    /** save_waste_notification: the reminder of one calendar (or of every calendar) at one of the user's addresses. */
    private synchronized JsonElement saveReminder(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        if (!licensed(cityId)) return NOT_OFFERED;
        Address address = find(addressesOf(cityId, server.userOf(request)), CityServer.field(request, "waste_address_id"));
        if (address == null) return CityServer.failure("Unknown waste address " + CityServer.field(request, "waste_address_id") + ".");
        String calendarId = CityServer.field(request, "waste_calendar_id");
        List<String> targets = new ArrayList<>();
        for (JsonObject calendar : calendarsAt(cityId, address.latitude, address.longitude)) {
            if (calendarId.isEmpty() || calendarId.equals(text(calendar, "waste_calendar_id"))) {
                targets.add(text(calendar, "waste_calendar_id"));
            }
        }
        if (targets.isEmpty()) return CityServer.failure("Unknown waste calendar " + calendarId + ".");
        String type = CityServer.field(request, "waste_reminder_type");
        Set<String> kinds = new HashSet<>();
        for (String kind : type.split("\\|")) {
            if (kind.isEmpty()) continue;
            if (!kind.equals("email") && !kind.equals("text") && !kind.equals("push")) {
                return CityServer.failure("Unknown reminder type " + kind + ".");
            }
            kinds.add(kind);
        }
        JsonObject settings = seed.getAsJsonObject(cityId).getAsJsonObject("settings");
        if (kinds.contains("text") && !("active".equalsIgnoreCase(text(settings, "text_notification"))
                && "yes".equalsIgnoreCase(text(settings, "text_reminder_on")))) {
            return CityServer.failure("Text reminders are not offered here.");
        }
        if (kinds.contains("email") && CityServer.field(request, "email").isEmpty()) {
            return CityServer.failure("Please enter the email address for the reminder.");
        }
        if (kinds.contains("text") && CityServer.field(request, "phone").isEmpty()) {
            return CityServer.failure("Please enter the phone number for the reminder.");
        }
        String day = CityServer.field(request, "day_type");
        if (!day.equals("Day of") && !day.equals("Day before")) return CityServer.failure("Unknown reminder day " + day + ".");
        String id = CityServer.field(request, "waste_notification_id");
        JsonObject reminder = new JsonObject();
        reminder.addProperty("waste_notification_id", id.isEmpty() ? String.valueOf(ids.incrementAndGet()) : id);
        reminder.addProperty("waste_reminder_type", type);
        reminder.addProperty("day_type", day);
        reminder.addProperty("time", CityServer.field(request, "time"));
        reminder.addProperty("email", CityServer.field(request, "email"));
        reminder.addProperty("phone", CityServer.field(request, "phone"));
        for (String target : targets) address.reminders.put(target, reminder);
        address.lastReminder = reminder;
        JsonObject answer = CityServer.success();
        answer.addProperty("response_message", "Your pickup reminder is saved.");
        return answer;
    }

    /** delete_user_account for account_type WASTE: removes one of the user's waste addresses. */
    private synchronized JsonElement deleteAccount(Multipart request) {
        String type = CityServer.field(request, "account_type");
        if (!type.equalsIgnoreCase("WASTE")) return CityServer.failure("Unknown account type " + type + ".");
        if (!licensed(CityServer.field(request, "city_id"))) return NOT_OFFERED;
        List<Address> mine = addressesOf(CityServer.field(request, "city_id"), server.userOf(request));
        Address address = find(mine, CityServer.field(request, "account_id"));
        if (address == null) return CityServer.failure("Unknown waste address " + CityServer.field(request, "account_id") + ".");
        mine.remove(address);
        JsonObject answer = CityServer.success();
        answer.addProperty("response_message", "The waste address is removed.");
        return answer;
    }

    /** inc_get_accounts_user: the user's waste addresses as waste_accounts (refused when only they are asked for). */
    private JsonElement accounts(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        boolean onlyWaste = CityServer.field(request, "waste_accounts_only").equals("true");
        if (onlyWaste && !licensed(cityId)) return NOT_OFFERED;
        JsonObject data = new JsonObject();
        data.add("waste_accounts", licensed(cityId) ? wasteAccounts(cityId, server.userOf(request)) : new JsonArray());
        JsonObject answer = CityServer.success();
        answer.add("response_data", data);
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    private List<Address> addressesOf(String cityId, String user) {
        return addresses.computeIfAbsent(cityId + " " + user, k -> new ArrayList<>());
    }

    private static Address find(List<Address> list, String id) {
        for (Address a : list) {
            if (a.id.equals(id)) return a;
        }
        return null;
    }

    /** The calendars of the city's zones whose area holds the point; each names its zone. */
    private List<JsonObject> calendarsAt(String cityId, double latitude, double longitude) {
        List<JsonObject> found = new ArrayList<>();
        JsonObject city = seed.getAsJsonObject(cityId);
        if (city == null) return found;
        for (JsonElement z : city.getAsJsonArray("zones")) {
            JsonObject zone = z.getAsJsonObject();
            if (!inside(zone.getAsJsonArray("area"), latitude, longitude)) continue;
            for (JsonElement c : zone.getAsJsonArray("calendars")) {
                JsonObject calendar = c.getAsJsonObject().deepCopy();
                calendar.addProperty("zone", text(zone, "name"));
                found.add(calendar);
            }
        }
        return found;
    }

    /** Ray casting: whether the point lies inside the polygon of [latitude, longitude] corners. */
    static boolean inside(JsonArray area, double latitude, double longitude) {
        boolean in = false;
        for (int i = 0, j = area.size() - 1; i < area.size(); j = i++) {
            double yi = area.get(i).getAsJsonArray().get(0).getAsDouble(), xi = area.get(i).getAsJsonArray().get(1).getAsDouble();
            double yj = area.get(j).getAsJsonArray().get(0).getAsDouble(), xj = area.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > latitude) != (yj > latitude) && longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** A calendar as one of an account's zones (get_calendars_by_address items have the same keys). */
    private static JsonObject zone(JsonObject calendar, JsonObject reminder) {
        JsonObject zone = new JsonObject();
        zone.addProperty("waste_calendar_id", text(calendar, "waste_calendar_id"));
        zone.addProperty("waste_calendar_name", text(calendar, "category") + " (" + text(calendar, "zone") + ")");
        zone.addProperty("waste_calendar_category_name", text(calendar, "category"));
        zone.addProperty("waste_calendar_description", text(calendar, "description"));
        zone.add("frequency_options", calendar.get("frequency_options"));
        zone.addProperty("start_date", text(calendar, "start_date"));
        zone.addProperty("next_recurring_timestamp", nextPickup(calendar));
        zone.addProperty("is_recurring", "yes");
        if (reminder != null) zone.add("preference", reminder);
        return zone;
    }

    /** A saved address as a waste account object. */
    private JsonObject account(String cityId, Address a) {
        JsonObject account = new JsonObject();
        account.addProperty("waste_address_id", a.id);
        for (Map.Entry<String, JsonElement> e : a.fields.entrySet()) account.add(e.getKey(), e.getValue());
        account.addProperty("latitude", String.valueOf(a.latitude));
        account.addProperty("longitude", String.valueOf(a.longitude));
        JsonArray zones = new JsonArray();
        for (JsonObject calendar : calendarsAt(cityId, a.latitude, a.longitude)) {
            zones.add(zone(calendar, a.reminders.get(text(calendar, "waste_calendar_id"))));
        }
        account.add("zones", zones);
        if (a.lastReminder != null) account.add("preferances", a.lastReminder);
        return account;
    }

    /** The calendar's next pickup from today, as shown to the user, or "" when none is due within a year. */
    private static String nextPickup(JsonObject calendar) {
        List<LocalDate> next = pickups(calendar, LocalDate.now(), LocalDate.now().plusDays(366));
        return next.isEmpty() ? "" : next.get(0).format(SHOWN);
    }

    /** The pickup dates of a calendar from {@code from} to {@code until}, both included. */
    static List<LocalDate> pickups(JsonObject calendar, LocalDate from, LocalDate until) {
        LocalDate start = LocalDate.parse(text(calendar, "start_date"));
        JsonObject options = calendar.has("frequency_options") ? calendar.getAsJsonObject("frequency_options") : new JsonObject();
        String rule = text(options, "reccuring_frequency").toLowerCase(Locale.US);
        int weeks;
        try {
            weeks = Math.max(1, Integer.parseInt(text(options, "number_of_weeks")));
        } catch (NumberFormatException e) {
            weeks = 1;
        }
        Set<String> days = values(options, "days_of_week");
        Set<String> monthDates = values(options, "month_dates");
        Set<String> yearDates = values(options, "year_dates");
        LocalDate firstWeek = start.with(DayOfWeek.MONDAY);
        List<LocalDate> dates = new ArrayList<>();
        for (LocalDate day = from.isBefore(start) ? start : from; !day.isAfter(until); day = day.plusDays(1)) {
            boolean due;
            switch (rule) {
                case "weekly":
                    due = days.contains(day.getDayOfWeek().name())
                            && ChronoUnit.WEEKS.between(firstWeek, day.with(DayOfWeek.MONDAY)) % weeks == 0;
                    break;
                case "monthly":
                    due = monthDates.contains(String.valueOf(day.getDayOfMonth()));
                    break;
                case "yearly":
                    due = yearDates.contains(day.format(MONTH_DAY));
                    break;
                default:
                    due = day.equals(start);
            }
            if (due) dates.add(day);
        }
        return dates;
    }

    private static Set<String> values(JsonObject options, String name) {
        Set<String> set = new HashSet<>();
        if (options.has(name) && options.get(name).isJsonArray()) {
            for (JsonElement e : options.getAsJsonArray(name)) set.add(e.getAsString().trim().toUpperCase(Locale.US));
        }
        return set;
    }

    private static double number(Multipart request, String name) {
        try {
            return Double.parseDouble(CityServer.field(request, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject object, String name) {
        return object == null ? "" : CityData.string(object.get(name));
    }
}
