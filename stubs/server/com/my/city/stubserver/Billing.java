/*
 * Builds each city's account ledgers once, when the object is constructed, with due and
 * transaction dates counted from 09:00 on that day. Every JSON call is registered through add, so
 * the licence check runs before its handler. The two HTTP pages are registered straight on the
 * server, without that check. Handlers that read or change the shared maps (ledgers, methods,
 * autopay, notifications, tokens) lock this instance. Only pay changes balances, and only the
 * hosted payment-method pages add, edit or remove methods.
 */
package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The city's utility billing service, with a plain stand-in for its payment processor and hosted payment-method pages
 * (a processor can't be had here; no card is checked). Per city, from data/billing.json: the site settings, the fees,
 * the service request types, and per utility account its balance, bills, payments, services with their monthly usage;
 * per user their payment methods. It keeps what it is sent: payments (they lower the balances and add a transaction
 * per account), autopay enrolments, payment methods, notification settings and service requests (listed in the
 * account's detail). The accounts a user may see are
 * the ones linked to them in {@link Accounts}. A city whose licence (city_info.modules) does not cover utility billing
 * gets its calls refused.
 */
final class Billing {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String SIGN_IN_AGAIN = "Your session has ended. Please sign in again.";
    private static final String NOT_LINKED = "This account is not linked to your profile.";

    private final CityServer server;
    private final Accounts accounts;
    /** city id -> the city's part of billing.json (site_setting, fees, service_request_types, payment_methods). */
    private final JsonObject seed;
    /** city id -> account number -> {Balance, statement_balance, PendingActivity, due_date, transactions, services, bill}. */
    private final Map<String, Map<String, JsonObject>> ledgers = new LinkedHashMap<>();
    /** user id -> payment methods. */
    private final Map<String, JsonArray> methods = new LinkedHashMap<>();
    /** account number -> autopay enrolment {userName, accountIdentifier, sourceId, paymentDay}. */
    private final Map<String, JsonObject> autopay = new LinkedHashMap<>();
    /** account number -> notification settings {EnableBillReminders, EnableEmail, tsm {...}}. */
    private final Map<String, JsonObject> notifications = new LinkedHashMap<>();
    /** hosted-page token -> user id; bill token -> {city, account, bill}. */
    private final Map<String, String> pageTokens = new LinkedHashMap<>();
    private final Map<String, JsonObject> billTokens = new LinkedHashMap<>();
    private int lastNumber = 1000;

    Billing(CityServer server, Accounts accounts) throws IOException {
        this.server = server;
        this.accounts = accounts;
        seed = CityData.readJson(server.dataDir.resolve("billing.json"));
        LocalDateTime today = LocalDate.now().atTime(9, 0);
        for (Map.Entry<String, JsonElement> city : seed.entrySet()) {
            Map<String, JsonObject> ledger = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> a : city.getValue().getAsJsonObject().getAsJsonObject("accounts").entrySet()) {
                JsonObject in = a.getValue().getAsJsonObject();
                JsonObject account = new JsonObject();
                for (String k : new String[]{"Balance", "statement_balance", "PendingActivity", "services"}) account.add(k, in.get(k));
                account.addProperty("due_date", today.plusDays(in.get("due_in_days").getAsInt()).format(STAMP));
                JsonArray transactions = new JsonArray();
                for (String kind : new String[]{"bills", "payments"}) {
                    for (JsonElement t : in.getAsJsonArray(kind)) {
                        JsonObject transaction = new JsonObject();
                        transaction.add("Id", t.getAsJsonObject().get("Id"));
                        transaction.add("Amount", t.getAsJsonObject().get("Amount"));
                        transaction.addProperty("TransactionType", kind.equals("bills") ? "Bill" : "Payment");
                        transaction.addProperty("Date", today.minusDays(t.getAsJsonObject().get("days_ago").getAsInt()).format(STAMP));
                        transactions.add(transaction);
                        if (kind.equals("bills")) account.add("current_bill", t.getAsJsonObject().get("Id"));
                    }
                }
                account.add("transactions", transactions);
                account.add("service_requests", new JsonArray());
                ledger.put(a.getKey(), account);
            }
            ledgers.put(city.getKey(), ledger);
        }
        add("inc_get_site_setting", this::siteSetting);
        add("inc_get_ub_account_detail", this::accountDetail);
        add("inc_get_autopay_information", this::autopayInfo);
        add("inc_register_autopay", r -> saveAutopay(r, false));
        add("inc_edit_autopay", r -> saveAutopay(r, true));
        add("inc_delete_autopay", this::deleteAutopay);
        add("inc_get_service_request_types", this::serviceRequestTypes);
        add("inc_submit_service_request", this::submitServiceRequest);
        add("inc_consumption_info", this::consumption);
        add("inc_normal_consumption_info", this::consumption);
        add("inc_get_bill_pdf", this::billPdf);
        add("inc_get_user_payment_methods", this::paymentMethods);
        add("inc_user_payment_calculate", this::calculate);
        add("inc_payment_process", this::pay);
        add("inc_get_payment_management_urls", this::managementUrls);
        add("inc_get_notification_info", this::notificationInfo);
        add("inc_edit_notification_info", this::editNotificationInfo);
        server.page("bills", this::billPage);
        server.page("paymentmethods", this::paymentMethodPage);
    }

    // ---------------------------------------------------------------- accounts

    /** inc_get_site_setting: the city's payment site (the rules the app and this server apply). */
    private JsonElement siteSetting(Multipart request) {
        JsonObject city = citySeed(CityServer.field(request, "city_id"));
        if (city == null) return CityServer.failure("This city has no utility billing.");
        JsonArray value = new JsonArray();
        value.add(city.get("site_setting"));
        JsonObject data = new JsonObject();
        data.add("value", value);
        return answer(data);
    }

    /** inc_get_ub_account_detail: balance, bill, transactions, services and autopay of the asked accounts of the user. */
    private synchronized JsonElement accountDetail(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        JsonArray list = new JsonArray();
        JsonArray asked = request.params.get("account_numbers") instanceof JsonArray
                ? request.params.getAsJsonArray("account_numbers") : new JsonArray();
        for (JsonElement number : asked) {
            JsonObject basic = linked(user, number.getAsString());
            JsonObject ledger = basic == null ? null : ledger(user, number.getAsString());
            if (ledger == null) continue;
            JsonObject financial = new JsonObject();
            financial.add("AccountId", basic.get("Id"));
            financial.addProperty("Balance", ledger.get("Balance").getAsDouble());
            financial.addProperty("ItemizedBalance", round(ledger.get("Balance").getAsDouble() + ledger.get("PendingActivity").getAsDouble()));
            financial.add("PendingActivity", ledger.get("PendingActivity"));
            JsonObject detail = new JsonObject();
            detail.add("AccountBasic", basic);
            detail.add("AccountFinancial", financial);
            detail.add("statement_balance", ledger.get("statement_balance"));
            detail.add("due_date", ledger.get("due_date"));
            detail.add("current_bill_transaction_id", ledger.get("current_bill"));
            detail.add("AccountTransactions", ledger.get("transactions"));
            JsonArray services = new JsonArray();
            for (JsonElement s : ledger.getAsJsonArray("services")) {
                JsonObject service = s.getAsJsonObject().deepCopy();
                service.remove("usage");
                service.add("AccountId", basic.get("Id"));
                services.add(service);
            }
            detail.add("AccountServices", services);
            detail.add("ServiceRequests", ledger.get("service_requests"));
            JsonObject item = new JsonObject();
            item.add("ub_detail", detail);
            item.add("ub_autopay", autopay.getOrDefault(number.getAsString(), new JsonObject()));
            list.add(item);
        }
        if (list.size() == 0) return CityServer.failure(asked.size() > 0 ? asked.get(0).getAsString() : "No account was asked for.");
        return answer(list);
    }

    /** inc_consumption_info / inc_normal_consumption_info: the service's monthly usage from StartDate to EndDate. */
    private synchronized JsonElement consumption(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String number = CityServer.field(request, "AccountId");
        JsonObject ledger = linkedLedger(user, number);
        if (ledger == null) return CityServer.failure(NOT_LINKED);
        JsonObject service = null;
        for (JsonElement s : ledger.getAsJsonArray("services")) {
            if (service == null || s.getAsJsonObject().get("Id").getAsString().equals(CityServer.field(request, "ServiceId"))) {
                service = s.getAsJsonObject();
            }
        }
        YearMonth start;
        YearMonth end;
        try {
            start = YearMonth.from(LocalDate.parse(CityServer.field(request, "StartDate")));
            end = YearMonth.from(LocalDate.parse(CityServer.field(request, "EndDate")));
        } catch (RuntimeException e) {
            return CityServer.failure("StartDate and EndDate must be dates (yyyy-MM-dd).");
        }
        // The usage list holds the twelve months up to last month, oldest first.
        JsonArray usage = service == null ? new JsonArray() : service.getAsJsonArray("usage");
        YearMonth first = YearMonth.now().minusMonths(usage.size());
        JsonArray series = new JsonArray();
        for (int i = 0; i < usage.size(); i++) {
            YearMonth month = first.plusMonths(i);
            if (month.isBefore(start) || month.isAfter(end)) continue;
            JsonObject point = new JsonObject();
            point.add("Amount", usage.get(i));
            point.addProperty("Month", month.getMonthValue());
            point.addProperty("Year", month.getYear());
            series.add(point);
        }
        JsonObject data = new JsonObject();
        data.add("data-series", series);
        data.addProperty("tsm-html", "");
        return answer(data);
    }

    /** inc_get_bill_pdf: the address of the bill's PDF, for a bill of one of the user's accounts. */
    private synchronized JsonElement billPdf(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String billId = CityServer.field(request, "transactionId");
        for (JsonElement basic : accounts.linkedAccounts(user)) {
            String number = basic.getAsJsonObject().get("AccountNumber").getAsString();
            JsonObject ledger = ledger(user, number);
            for (JsonElement t : ledger == null ? new JsonArray() : ledger.getAsJsonArray("transactions")) {
                if (t.getAsJsonObject().get("Id").getAsString().equals(billId) && "Bill".equals(CityData.string(t.getAsJsonObject().get("TransactionType")))) {
                    String token = server.randomId();
                    JsonObject bill = t.getAsJsonObject().deepCopy();
                    bill.add("account", basic);
                    bill.add("due_date", ledger.get("due_date"));
                    billTokens.put(token, bill);
                    JsonObject answer = CityServer.success();
                    answer.addProperty("response_data", server.root() + "bills/" + token + ".pdf");
                    return answer;
                }
            }
        }
        return CityServer.failure("No bill was found for this transaction.");
    }

    /** /bills/TOKEN.pdf: the bill as a one-page PDF. */
    private void billPage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll("^/bills/|\\.pdf$", "");
        JsonObject bill;
        synchronized (this) {
            bill = billTokens.get(name);
        }
        if (bill == null) {
            CityServer.send(exchange, 404, "text/plain; charset=utf-8", "No such bill.".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject account = bill.getAsJsonObject("account");
        List<String> lines = new ArrayList<>();
        lines.add("Utility bill " + bill.get("Id").getAsString());
        lines.add("Account " + account.get("AccountNumber").getAsString());
        lines.add(account.get("FirstName").getAsString() + " " + account.get("LastName").getAsString());
        lines.add(account.get("ServiceAddressLocation").getAsString() + ", " + account.get("ServiceAddressCity").getAsString());
        lines.add("Billed " + bill.get("Date").getAsString().substring(0, 10));
        lines.add(String.format("Amount due $%.2f by %s", bill.get("Amount").getAsDouble(), bill.get("due_date").getAsString().substring(0, 10)));
        CityServer.send(exchange, 200, "application/pdf", pdf(lines));
    }

    // ---------------------------------------------------------------- autopay

    /** inc_get_autopay_information: the account's enrolment, or an empty object. */
    private synchronized JsonElement autopayInfo(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String number = CityServer.field(request, "accountIdentifier");
        if (linked(user, number) == null) return CityServer.failure(NOT_LINKED);
        return answer(autopay.getOrDefault(number, new JsonObject()));
    }

    /** inc_register_autopay / inc_edit_autopay: the payment day (within the site's draft days) and method of the account. */
    private synchronized JsonElement saveAutopay(Multipart request, boolean edit) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String number = CityServer.field(request, "accountIdentifier");
        if (linked(user, number) == null) return CityServer.failure(NOT_LINKED);
        if (edit != autopay.containsKey(number)) {
            return CityServer.failure(edit ? "This account is not enrolled in autopay." : "This account is already enrolled in autopay.");
        }
        if (method(user, CityServer.field(request, "sourceId")) == null) return CityServer.failure("Please choose one of your payment methods.");
        JsonObject setting = configuration(user);
        int day;
        try {
            day = Integer.parseInt(CityServer.field(request, "day"));
        } catch (NumberFormatException e) {
            day = 0;
        }
        int min = setting.get("RestrictDraftDateRange").getAsBoolean() ? setting.get("DraftDateMinPaymentDay").getAsInt() : 1;
        int max = setting.get("RestrictDraftDateRange").getAsBoolean() ? setting.get("DraftDateMaxPaymentDay").getAsInt() : 31;
        if (day < min || day > max) return CityServer.failure("The payment day must be from " + min + " to " + max + ".");
        JsonObject enrolment = new JsonObject();
        enrolment.add("userName", user.get("email"));
        enrolment.addProperty("accountIdentifier", number);
        enrolment.addProperty("sourceId", CityServer.field(request, "sourceId"));
        enrolment.addProperty("paymentDay", day);
        autopay.put(number, enrolment);
        return answer(enrolment);
    }

    /** inc_delete_autopay: ends the account's enrolment. */
    private synchronized JsonElement deleteAutopay(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String number = CityServer.field(request, "accountIdentifier");
        if (linked(user, number) == null || autopay.remove(number) == null) {
            return CityServer.failure("This account is not enrolled in autopay.");
        }
        JsonObject answer = answer(new JsonObject());
        answer.addProperty("response_message", "Autopay has been cancelled.");
        return answer;
    }

    // ---------------------------------------------------------------- payment methods and payments

    /** inc_get_user_payment_methods: the user's stored methods. */
    private synchronized JsonElement paymentMethods(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        return answer(methods(user));
    }

    /**
     * inc_user_payment_calculate: the amount per account (the asked amounts, or a custom total spread over the
     * accounts by due date, the rest on the first), the fee of the method's type and the total; the site's partial,
     * over and most-allowed payment rules are applied.
     */
    private synchronized JsonElement calculate(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        JsonObject method = method(user, CityServer.field(request, "sourceId"));
        if (method == null) return CityServer.failure("Please choose one of your payment methods.");
        Map<String, Double> amounts = new LinkedHashMap<>();
        JsonArray items = request.params.get("items") instanceof JsonArray ? request.params.getAsJsonArray("items") : new JsonArray();
        if (request.params.has("total_custom_amount")) {
            double left = round(request.params.get("total_custom_amount").getAsDouble());
            List<JsonObject> byDue = new ArrayList<>();
            for (JsonElement item : items) byDue.add(item.getAsJsonObject());
            byDue.sort((a, b) -> dueKey(a).compareTo(dueKey(b)));
            for (JsonObject item : byDue) {
                JsonObject ledger = ledger(user, item.get("accountNumber").getAsString());
                if (ledger == null) return CityServer.failure(NOT_LINKED);
                double part = round(Math.min(left, Math.max(0, ledger.get("Balance").getAsDouble())));
                amounts.put(item.get("accountNumber").getAsString(), part);
                left = round(left - part);
            }
            if (left > 0 && !amounts.isEmpty()) {
                String first = amounts.keySet().iterator().next();
                amounts.put(first, round(amounts.get(first) + left));
            }
        } else {
            for (JsonElement item : items) {
                amounts.put(item.getAsJsonObject().get("accountNumber").getAsString(), round(item.getAsJsonObject().get("amount").getAsDouble()));
            }
        }
        String refused = refusal(user, amounts);
        if (refused != null) return CityServer.failure(refused);
        double subtotal = 0;
        JsonArray split = new JsonArray();
        for (Map.Entry<String, Double> e : amounts.entrySet()) {
            subtotal = round(subtotal + e.getValue());
            JsonObject item = new JsonObject();
            item.addProperty("accountNumber", e.getKey());
            item.addProperty("amount", e.getValue());
            split.add(item);
        }
        JsonObject fee = new JsonObject();
        fee.addProperty("amount", fee(user, method, subtotal));
        JsonArray fees = new JsonArray();
        fees.add(fee);
        JsonObject data = new JsonObject();
        data.addProperty("subtotal", subtotal);
        data.addProperty("total", round(subtotal + fee.get("amount").getAsDouble()));
        data.add("fees", fees);
        data.add("items", split);
        return answer(data);
    }

    /** inc_payment_process: pays the amounts (the rules again), lowers the balances, adds the transactions. */
    private synchronized JsonElement pay(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        JsonObject method = method(user, CityServer.field(request, "sourceId"));
        if (method == null) return CityServer.failure("Please choose one of your payment methods.");
        Map<String, Double> amounts = new LinkedHashMap<>();
        for (JsonElement item : request.params.get("items") instanceof JsonArray ? request.params.getAsJsonArray("items") : new JsonArray()) {
            amounts.put(item.getAsJsonObject().get("accountNumber").getAsString(), round(item.getAsJsonObject().get("amount").getAsDouble()));
        }
        String refused = amounts.isEmpty() ? "Nothing to pay." : refusal(user, amounts);
        if (refused != null) return CityServer.failure(refused);
        String confirmation = "CNF-" + (++lastNumber);
        String now = LocalDateTime.now().format(STAMP);
        for (Map.Entry<String, Double> e : amounts.entrySet()) {
            JsonObject ledger = ledger(user, e.getKey());
            ledger.addProperty("Balance", round(ledger.get("Balance").getAsDouble() - e.getValue()));
            ledger.addProperty("statement_balance", round(Math.max(0, ledger.get("statement_balance").getAsDouble() - e.getValue())));
            JsonObject transaction = new JsonObject();
            transaction.addProperty("Id", confirmation + "-" + e.getKey());
            transaction.addProperty("Amount", -e.getValue());
            transaction.addProperty("TransactionType", "Payment");
            transaction.addProperty("Date", now);
            ledger.getAsJsonArray("transactions").add(transaction);
        }
        JsonObject data = new JsonObject();
        data.addProperty("confirmationNumber", confirmation);
        return answer(data);
    }

    /** inc_get_payment_management_urls: the hosted pages to add a method or edit one, and their token. */
    private synchronized JsonElement managementUrls(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String sourceId = CityServer.field(request, "source_id");
        if (!sourceId.isEmpty() && method(user, sourceId) == null) return CityServer.failure("No such payment method.");
        String token = server.randomId();
        pageTokens.put(token, user.get("id").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("add_url", server.root() + "paymentmethods/add");
        data.addProperty("edit_url", sourceId.isEmpty() ? "" : server.root() + "paymentmethods/edit?source_id=" + sourceId);
        data.addProperty("token", token);
        return answer(data);
    }

    /**
     * /paymentmethods/add and /paymentmethods/edit?source_id=ID: the processor's hosted forms for the user of the
     * page's token (the Authorization header, then a hidden field). A saved method ends at /paymentmethods/done, whose
     * script posts {"event":"close"} to the window for the app.
     */
    private void paymentMethodPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/done")) {
            page(exchange, "Saved", "<p>Your payment methods are saved.</p>"
                    + "<script>window.postMessage(JSON.stringify({\"event\": \"close\"}), \"*\");</script>");
            return;
        }
        Multipart form = "POST".equals(exchange.getRequestMethod()) ? new Multipart(exchange.getRequestHeaders()
                .getFirst("Content-Type"), exchange.getRequestBody().readAllBytes(), null) : null;
        Multipart query = new Multipart(null, new byte[0], exchange.getRequestURI().getRawQuery());
        String bearer = exchange.getRequestHeaders().getOrDefault("Authorization", List.of("")).get(0).replaceFirst("^Bearer ", "");
        String token = form != null ? CityServer.field(form, "token") : bearer.isEmpty() ? CityServer.field(query, "t") : bearer;
        String sourceId = CityServer.field(query, "source_id");
        synchronized (this) {
            JsonObject user = accounts.userById(pageTokens.get(token));
            JsonObject method = user == null ? null : method(user, sourceId);
            if (user == null || (path.endsWith("/edit") && method == null)) {
                page(exchange, "Not allowed", "<p>This page has expired. Please open it again from the app.</p>");
                return;
            }
            if (form != null && path.endsWith("/add")) {
                String holder = CityServer.field(form, "holder");
                String number = CityServer.field(form, "number").replaceAll("[\\s-]", "");
                String type = CityServer.field(form, "type").equalsIgnoreCase("Bank") ? "Bank" : "Card";
                if (holder.isEmpty() || !number.matches("\\d{4,19}")) {
                    redirect(exchange, "/paymentmethods/add?error=1&t=" + token);
                    return;
                }
                JsonObject added = new JsonObject();
                added.addProperty("sourceId", "pm-" + server.randomId().substring(0, 12));
                added.addProperty("type", type);
                added.addProperty("display_name_one", (type.equals("Card") ? "Card" : "Account") + " ending " + number.substring(number.length() - 4));
                added.addProperty("display_name_two", type.equals("Card") ? "Expires " + CityServer.field(form, "expiry") : holder);
                added.addProperty("isDefault", methods(user).size() == 0 || !CityServer.field(form, "default").isEmpty());
                methodsDefault(user, added);
                methods(user).add(added);
                redirect(exchange, "/paymentmethods/done");
                return;
            }
            if (form != null) {
                if ("remove".equals(CityServer.field(form, "action"))) {
                    methods(user).remove(method);
                } else {
                    if (!CityServer.field(form, "expiry").isEmpty() && "Card".equals(method.get("type").getAsString())) {
                        method.addProperty("display_name_two", "Expires " + CityServer.field(form, "expiry"));
                    }
                    if (!CityServer.field(form, "default").isEmpty()) methodsDefault(user, method);
                }
                redirect(exchange, "/paymentmethods/done");
                return;
            }
            String hidden = "<input type=\"hidden\" name=\"token\" value=\"" + token + "\">";
            if (path.endsWith("/add")) {
                String error = CityServer.field(query, "error").isEmpty() ? "" : "<p>Please enter the name and a card or account number.</p>";
                page(exchange, "Add a payment method", "<h1>Add a payment method</h1>" + error
                        + "<form method=\"post\" action=\"/paymentmethods/add\">" + hidden
                        + "<input name=\"type\" placeholder=\"Card or Bank\" value=\"Card\">"
                        + "<input name=\"holder\" placeholder=\"Name on the card or account\">"
                        + "<input name=\"number\" placeholder=\"Card or account number\">"
                        + "<input name=\"expiry\" placeholder=\"Expiry (MM/YY)\">"
                        + "<label>Make it my default <input type=\"checkbox\" name=\"default\" value=\"yes\"></label>"
                        + "<button type=\"submit\">Save</button></form>");
            } else {
                String action = "/paymentmethods/edit?source_id=" + sourceId;
                page(exchange, "Payment method", "<h1>" + method.get("display_name_one").getAsString() + "</h1>"
                        + "<form method=\"post\" action=\"" + action + "\">" + hidden
                        + "<input name=\"expiry\" placeholder=\"New expiry (MM/YY)\">"
                        + "<label>Make it my default <input type=\"checkbox\" name=\"default\" value=\"yes\"></label>"
                        + "<button type=\"submit\">Save</button></form>"
                        + "<form method=\"post\" action=\"" + action + "\">" + hidden
                        + "<input type=\"hidden\" name=\"action\" value=\"remove\"><button type=\"submit\">Remove</button></form>");
            }
        }
    }

    // ---------------------------------------------------------------- service requests and notifications

    /** inc_get_service_request_types: the city's request types. */
    private JsonElement serviceRequestTypes(Multipart request) {
        JsonObject city = citySeed(CityServer.field(request, "city_id"));
        return city == null ? CityServer.failure("This city has no utility billing.") : answer(city.get("service_request_types"));
    }

    /** inc_submit_service_request: stores a request of a known type on the account (its detail lists them). */
    private synchronized JsonElement submitServiceRequest(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String number = CityServer.field(request, "account_number");
        if (linked(user, number) == null) return CityServer.failure(NOT_LINKED);
        boolean known = false;
        for (JsonElement type : citySeed(user.get("city_id").getAsString()).getAsJsonArray("service_request_types")) {
            known |= type.getAsJsonObject().get("value").getAsString().equals(CityServer.field(request, "selected_service"));
        }
        if (!known) return CityServer.failure("Please choose a service.");
        JsonObject stored = new JsonObject();
        stored.addProperty("Id", "SR-" + (++lastNumber));
        for (String k : new String[]{"selected_service", "special_instructions", "request_date"}) {
            stored.addProperty(k, CityServer.field(request, k));
        }
        stored.add("requested_by", user.get("email"));
        ledger(user, number).getAsJsonArray("service_requests").add(stored);
        return CityServer.success();
    }

    /** inc_get_notification_info: the account's bill reminders and, for a smart meter, its alerts. */
    private synchronized JsonElement notificationInfo(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String number = CityServer.field(request, "account_number");
        JsonObject ledger = linkedLedger(user, number);
        if (ledger == null) return CityServer.failure(NOT_LINKED);
        JsonObject settings = notifications.computeIfAbsent(number, k -> defaultNotifications(user, ledger));
        JsonObject data = new JsonObject();
        data.addProperty("tsm_enabled", settings.has("tsm"));
        if (settings.has("tsm")) data.add("tsm_notifications", settings.get("tsm"));
        JsonObject reminders = new JsonObject();
        reminders.add("EnableBillReminders", settings.get("EnableBillReminders"));
        reminders.add("EnableEmail", settings.get("EnableEmail"));
        data.add("notifications", reminders);
        return answer(data);
    }

    /** inc_edit_notification_info: keeps the reminders and, for a smart meter, the alert settings sent. */
    private synchronized JsonElement editNotificationInfo(Multipart request) {
        JsonObject user = accounts.signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        String number = CityServer.field(request, "account_number");
        JsonObject ledger = linkedLedger(user, number);
        if (ledger == null) return CityServer.failure(NOT_LINKED);
        JsonObject settings = notifications.computeIfAbsent(number, k -> defaultNotifications(user, ledger));
        boolean reminders = "true".equalsIgnoreCase(CityServer.field(request, "email_reminders"));
        settings.addProperty("EnableBillReminders", reminders);
        settings.addProperty("EnableEmail", reminders);
        JsonObject tsm = settings.getAsJsonObject("tsm");
        if (tsm != null && request.params.has("tsm_enable_email")) {
            String[][] flags = {{"tsm_enable_email", "EnableEmail"}, {"tsm_enable_text", "EnableTextMessage"},
                    {"tsm_enable_voice", "EnablePhoneCall"}, {"enable_leak_alert", "EnableLeakAlert"},
                    {"enable_consumption_threshold_alert", "EnableConsumptionThresholdAlert"},
                    {"enable_billing_threshold_alert", "EnableBillingThresholdAlert"}};
            for (String[] f : flags) tsm.addProperty(f[1], "true".equalsIgnoreCase(CityServer.field(request, f[0])));
            String[][] values = {{"billing_threshold", "BillingThreshold"}, {"water_consumption_threshold", "WaterConsumptionThreshold"},
                    {"electric_consumption_threshold", "ElectricConsumptionThreshold"}, {"gas_consumption_threshold", "GasConsumptionThreshold"}};
            for (String[] v : values) {
                try {
                    tsm.addProperty(v[1], Double.parseDouble(CityServer.field(request, v[0])));
                } catch (NumberFormatException e) {
                    // an empty threshold keeps the one stored
                }
            }
            tsm.addProperty("PhoneNumber", CityServer.field(request, "tsm_phone_number"));
            tsm.addProperty("EmailAddress", CityServer.field(request, "tsm_email"));
        }
        return CityServer.success();
    }

    // ---------------------------------------------------------------- helpers

    /** Adds a utility billing call, refused for a city whose licence (city_info.modules) leaves the module out. */
    private void add(String path, CityServer.Endpoint endpoint) {
        server.add(path, request -> accounts.billingLicensed(request) ? endpoint.answer(request) : Accounts.NOT_OFFERED);
    }

    private JsonObject citySeed(String cityId) {
        return seed.has(cityId) ? seed.getAsJsonObject(cityId) : null;
    }

    private JsonObject configuration(JsonObject user) {
        return citySeed(user.get("city_id").getAsString()).getAsJsonObject("site_setting").getAsJsonObject("Configuration");
    }

    /** The account's AccountBasic when it is linked to the user, else null. */
    private JsonObject linked(JsonObject user, String number) {
        for (JsonElement basic : accounts.linkedAccounts(user)) {
            if (basic.getAsJsonObject().get("AccountNumber").getAsString().equalsIgnoreCase(number)) return basic.getAsJsonObject();
        }
        return null;
    }

    /** The account's ledger when the account is linked to the user, else null. */
    private JsonObject linkedLedger(JsonObject user, String number) {
        return linked(user, number) == null ? null : ledger(user, number);
    }

    private JsonObject ledger(JsonObject user, String number) {
        Map<String, JsonObject> ledger = ledgers.get(user.get("city_id").getAsString());
        return ledger == null ? null : ledger.get(number);
    }

    /** The user's methods; the first time, the seed's methods of their email. */
    private JsonArray methods(JsonObject user) {
        return methods.computeIfAbsent(user.get("id").getAsString(), id -> {
            JsonObject city = citySeed(user.get("city_id").getAsString());
            JsonObject seeded = city == null ? new JsonObject() : city.getAsJsonObject("payment_methods");
            String email = user.get("email").getAsString().toLowerCase();
            return seeded.has(email) ? seeded.getAsJsonArray(email).deepCopy() : new JsonArray();
        });
    }

    private JsonObject method(JsonObject user, String sourceId) {
        for (JsonElement m : methods(user)) {
            if (m.getAsJsonObject().get("sourceId").getAsString().equals(sourceId)) return m.getAsJsonObject();
        }
        return null;
    }

    /** Makes the method the user's only default one. */
    private void methodsDefault(JsonObject user, JsonObject method) {
        if (!method.get("isDefault").getAsBoolean()) return;
        for (JsonElement m : methods(user)) m.getAsJsonObject().addProperty("isDefault", m == method);
        method.addProperty("isDefault", true);
    }

    /** Why the site refuses these amounts (the site's rules against the accounts' balances), or null. */
    private String refusal(JsonObject user, Map<String, Double> amounts) {
        JsonObject setting = configuration(user);
        double total = 0;
        double owed = 0;
        for (Map.Entry<String, Double> e : amounts.entrySet()) {
            JsonObject ledger = linkedLedger(user, e.getKey());
            if (ledger == null) return NOT_LINKED;
            if (e.getValue() < 0) return "An amount can't be below $0.00.";
            total = round(total + e.getValue());
            owed = round(owed + Math.max(0, ledger.get("Balance").getAsDouble()));
        }
        if (total <= 0) return "The payment must be greater than $0.00";
        if (total < owed && !setting.get("AllowPartialPayments").getAsBoolean()) {
            return String.format("Partial payments are not accepted: the amount must be at least $%.2f.", owed);
        }
        if (total > owed && !setting.get("AllowOverpayments").getAsBoolean()) {
            return String.format("Overpayments are not accepted: the amount must be at most $%.2f.", owed);
        }
        double max = setting.get("MaxAllowedPayment").getAsDouble();
        if (max > 0 && total > max) return String.format("Max allowed payment is $%.2f", max);
        return null;
    }

    /** The processor's fee: a percentage with a minimum for a card, a flat fee for a bank account. */
    private double fee(JsonObject user, JsonObject method, double subtotal) {
        JsonObject fees = citySeed(user.get("city_id").getAsString()).getAsJsonObject("fees");
        JsonObject rule = fees.getAsJsonObject(method.get("type").getAsString());
        if (rule == null || subtotal <= 0) return 0;
        if (rule.has("flat")) return rule.get("flat").getAsDouble();
        return round(Math.max(rule.get("minimum").getAsDouble(), subtotal * rule.get("percent").getAsDouble() / 100));
    }

    private static String dueKey(JsonObject item) {
        String due = CityData.string(item.get("dueDate"));
        return due.length() == 10 ? due.substring(6) + due.substring(0, 2) + due.substring(3, 5) : "99999999";
    }

    private JsonObject defaultNotifications(JsonObject user, JsonObject ledger) {
        JsonObject settings = new JsonObject();
        settings.addProperty("EnableBillReminders", false);
        settings.addProperty("EnableEmail", false);
        for (JsonElement s : ledger.getAsJsonArray("services")) {
            if (!s.getAsJsonObject().get("IsSmartMeter").getAsBoolean()) continue;
            JsonArray usage = s.getAsJsonObject().getAsJsonArray("usage");
            double lastMonth = usage.size() == 0 ? 0 : usage.get(usage.size() - 1).getAsDouble();
            JsonObject tsm = new JsonObject();
            tsm.add("PhoneNumber", user.get("phone"));
            tsm.add("EmailAddress", user.get("email"));
            for (String k : new String[]{"EnableLeakAlert", "EnableConsumptionThresholdAlert", "EnableBillingThresholdAlert",
                    "EnableEmail", "EnablePhoneCall", "EnableTextMessage", "HasElectricService", "HasGasService"}) {
                tsm.addProperty(k, false);
            }
            for (String k : new String[]{"AllowPhoneNotifications", "AllowTextNotifications", "AllowEmailNotifications",
                    "LeakAlertSignUpAvailable", "ConsumptionThresholdAlertSignUpAvailable", "BillingThresholdAlertSignUpAvailable",
                    "HasWaterService"}) {
                tsm.addProperty(k, true);
            }
            tsm.addProperty("BillingThreshold", 0);
            tsm.addProperty("WaterConsumptionThreshold", 0);
            tsm.addProperty("ElectricConsumptionThreshold", 0);
            tsm.addProperty("GasConsumptionThreshold", 0);
            tsm.addProperty("WaterUnit", "Gallons");
            tsm.addProperty("ElectricUnit", "kWh");
            tsm.addProperty("GasUnit", "Therms");
            tsm.addProperty("WaterAverageDailyUse", round(lastMonth / 30));
            tsm.addProperty("ElectricAverageDailyUse", 0);
            tsm.addProperty("GasAverageDailyUse", 0);
            tsm.addProperty("AverageBillForAccount", ledger.get("statement_balance").getAsDouble());
            tsm.addProperty("HighestBillAmount", ledger.get("statement_balance").getAsDouble());
            settings.add("tsm", tsm);
        }
        return settings;
    }

    private static JsonObject answer(JsonElement data) {
        JsonObject answer = CityServer.success();
        answer.add("response_data", data);
        return answer;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        CityServer.send(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
        CityServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A one-page PDF (Letter) with the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 72 720 Td 18 TL");
        for (String line : lines) text.append(" (").append(line.replaceAll("([()\\\\])", "\\\\$1")).append(") '");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
