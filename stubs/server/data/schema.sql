-- Content database the app downloads (API.md 4.5/4.6). Every column is TEXT except the local row ids.
-- Every table has server_id: the key the get_main change sets use (API.md 4.4).

CREATE TABLE config_city (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, city_info TEXT, dashboard_info TEXT,
  weather_info TEXT, restricted_access TEXT);

CREATE TABLE menu (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, cache TEXT, dashboard_type TEXT,
  display_on_dashboard TEXT, display_on_menu TEXT, menu_item_category_id TEXT, menu_item_detail_id TEXT,
  menu_item_details TEXT, menu_item_html_content TEXT, menu_item_icon TEXT, menu_item_id TEXT, menu_item_name TEXT,
  menu_item_parent_id TEXT, menu_item_sort_order TEXT, menu_item_subtype TEXT, menu_item_type TEXT, menu_item_url TEXT,
  navigation_type TEXT, open_external_browser TEXT, show_alert TEXT, sidemenu_icon TEXT, menu_item_bgcolor TEXT,
  menu_item_app_url TEXT, ios_url TEXT, ios_app_url TEXT, android_url TEXT, android_app_url TEXT, device_id_needed TEXT,
  rai_kml_url TEXT, show_post_comments TEXT, show_view_comments TEXT, show_list_category TEXT, icon_background_image TEXT,
  location_in_city_mandatory TEXT, restrict_user_location_by_kml TEXT, business_category_bg TEXT, enable_all_issues TEXT,
  rai_default_screen TEXT, menu_cat_display_type TEXT, default_city TEXT, default_state TEXT, enable_custom_bg TEXT,
  enable_web_login TEXT, enable_login TEXT, ask_user_auth TEXT, menu_header_name TEXT);

CREATE TABLE news_feed_menu (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, menu_item_category_id TEXT,
  menu_item_detail_id TEXT, menu_item_details TEXT, menu_item_icon TEXT, menu_item_id TEXT, menu_item_name TEXT,
  menu_item_parent_id TEXT, menu_item_sort_order TEXT, menu_item_type TEXT, menu_item_url TEXT);

CREATE TABLE category (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, display_type TEXT, cat_id TEXT, menu_id TEXT,
  name TEXT, sort_order TEXT, image_url TEXT);

CREATE TABLE subcategory (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, category_id TEXT, display TEXT, cat_id TEXT,
  media_type TEXT, menu_id TEXT, name TEXT, social_media_news TEXT, sort_order TEXT);

CREATE TABLE business (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, business_address TEXT,
  business_category_name TEXT, business_description TEXT, business_display_type TEXT, business_email TEXT,
  business_id TEXT, business_is_featured TEXT, business_is_new TEXT, business_local_deal TEXT,
  business_local_deal_description TEXT, business_name TEXT, business_openhours TEXT, business_phone TEXT,
  business_sub_category TEXT, business_thumb TEXT, business_website TEXT, category_id TEXT, latitude TEXT, longitude TEXT,
  menu_id TEXT, business_custom_url TEXT, business_custom_url_button_title TEXT, business_custom_url_device_id_needed TEXT,
  business_custom_url_navigation_type TEXT, business_custom_url_open_external TEXT);

CREATE TABLE city_hall (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, category_id TEXT,
  cityhall_category_display_type TEXT, cityhall_category_order TEXT, cityhall_description TEXT, cityhall_email TEXT,
  cityhall_fb TEXT, cityhall_id TEXT, cityhall_insta TEXT, cityhall_linkdin TEXT, cityhall_name TEXT, cityhall_phone TEXT,
  cityhall_sort_order TEXT, cityhall_thumb TEXT, cityhall_title TEXT, cityhall_twitter TEXT, cityhall_website TEXT,
  menu_id TEXT, sort_order TEXT, web_view_type TEXT);

CREATE TABLE news (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, category_id TEXT, menu_id TEXT, news_category TEXT,
  news_category_order TEXT, news_date TEXT, news_description TEXT, news_display_type TEXT, news_id TEXT, news_order TEXT,
  news_image TEXT, news_thumb TEXT, news_title TEXT, news_type TEXT, sort_order TEXT, news_date_timestamp TEXT,
  youtube_url TEXT);

CREATE TABLE places (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, address TEXT, category_id TEXT, city TEXT,
  latitude TEXT, longitude TEXT, menu_id TEXT, place_category_order TEXT, place_description TEXT, place_display_type TEXT,
  place_id TEXT, place_kml TEXT, place_openhours TEXT, place_phone TEXT, place_sort_order TEXT, place_thumb TEXT,
  place_title TEXT, place_website TEXT, sort_order TEXT, state TEXT, weekdays TEXT, weekend TEXT, zip TEXT,
  web_view_type TEXT, place_daily_openhours TEXT);

CREATE TABLE place_map (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, city_id TEXT, image TEXT, open_directly TEXT,
  open_as TEXT, place_id TEXT, pdf_url TEXT, map_in_bg TEXT, show_hotspot_pin TEXT, map_type TEXT);

CREATE TABLE map_hotspot (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, city_id TEXT, title TEXT, description TEXT,
  image TEXT, latitude TEXT, longitude TEXT, map_id TEXT, xpos TEXT, ypos TEXT, width TEXT, height TEXT,
  hotspot_reference TEXT, pin_icon TEXT);

CREATE TABLE html_tabs (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, city_id TEXT, title TEXT, menu_id TEXT,
  url TEXT, ios_app_url TEXT, ios_url TEXT, android_app_url TEXT, android_url TEXT, html TEXT, form_url TEXT,
  open_external_browser TEXT, is_cache TEXT, navigation_type TEXT, show_alert TEXT, device_id_needed TEXT, sort_order TEXT,
  status TEXT, icon TEXT);

CREATE TABLE notice_bulletin (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, category_id TEXT, city_id TEXT,
  menu_id TEXT, title TEXT, title_placeholder TEXT, subtitle TEXT, subtitle_placeholder TEXT, html_short_description TEXT,
  html_description TEXT, sort_order TEXT, date_timestamp TEXT, notice_id TEXT);

CREATE TABLE notice_bulletin_category (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, city_id TEXT, menu_id TEXT,
  name TEXT, sort_order TEXT, notice_cat_id TEXT, show_categories_in_segment TEXT);

CREATE TABLE people_objects (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, city_id TEXT, menu_id TEXT, name TEXT,
  image TEXT, age TEXT, gender TEXT, race TEXT, body TEXT, show_argb TEXT, sort_order TEXT, people_id TEXT);

CREATE TABLE people_objects_details (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, po_id TEXT, city_id TEXT,
  name TEXT, description TEXT, sort_order TEXT);

CREATE TABLE rai_category (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, autoresponse_text TEXT,
  category_image TEXT, disclaimer_phone TEXT, disclaimer_text TEXT, disclaimer_title TEXT, disclosure TEXT,
  enable_disclaimer TEXT, cat_id TEXT, location_required TEXT, menu_id TEXT, name TEXT, type TEXT, disclaimer_url TEXT,
  form_data TEXT, allow_multiple_subtypes TEXT, share_options TEXT, enable_duplicate_issues TEXT, login_required TEXT,
  attachment_required TEXT, contact_info_required TEXT, thirdparty_type TEXT, thirdparty_id TEXT,
  prevent_duplicate_issue TEXT, issue_access TEXT, sort_order TEXT);

CREATE TABLE rai_subcategory (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, category_id TEXT, subCat_id TEXT,
  name TEXT, image TEXT, cat_order TEXT, autoresponse_text TEXT, type TEXT, menu_id TEXT, share_options TEXT,
  sort_order TEXT, login_required TEXT, attachment_required TEXT, disclaimer_phone TEXT, disclaimer_text TEXT,
  disclaimer_title TEXT, disclaimer_url TEXT, enable_disclaimer TEXT, disclosure TEXT, form_data TEXT,
  contact_info_required TEXT, location_required TEXT, thirdparty_type TEXT, thirdparty_id TEXT,
  enable_duplicate_issues TEXT, prevent_duplicate_issue TEXT, issue_access TEXT);

CREATE TABLE inspection_details (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, cat_id TEXT, sub_cat_id TEXT,
  permit_type TEXT, inspection_code TEXT);

CREATE TABLE car_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, make TEXT, models TEXT, colors TEXT);

CREATE TABLE US_states (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, state_short TEXT, state_long TEXT);

CREATE TABLE opinion (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, background_thumb TEXT, background_url TEXT,
  comments_has_more TEXT, date_end TEXT, date_start TEXT, description TEXT, opinion_id TEXT, reason_for_listing TEXT,
  sort_order TEXT, title TEXT, total_comments TEXT, total_dislikes TEXT, total_likes TEXT, user_email TEXT, user_like TEXT,
  user_name TEXT, view_all_comments TEXT);

CREATE TABLE opinion_comment (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, date_display TEXT, comment_id TEXT,
  ref_id TEXT, ref_type TEXT, timestamp TEXT, title TEXT, user_likes TEXT, user_name TEXT);

CREATE TABLE CALENDAR (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, menu_id TEXT, calendar_type TEXT,
  startdate TEXT, enddate TEXT, title TEXT, description TEXT, venue TEXT, image TEXT, starttime TEXT, endtime TEXT,
  rec_type TEXT, iteration_enddate TEXT, event_length TEXT, addedon TEXT, updatedon TEXT, event_id TEXT, event_pid TEXT,
  address TEXT, latitude TEXT, longitude TEXT, cityhash_id TEXT);

-- event dates are MM/dd/yyyy (the app's queries cut them with substr)
CREATE TABLE event (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, menu_id TEXT, event_id TEXT, event_title TEXT,
  event_description TEXT, event_startdate TEXT, event_enddate TEXT, event_starttime TEXT, event_endtime TEXT,
  event_venue TEXT, event_image TEXT);

-- not read by the app; kept so that every name in the app's table list exists
CREATE TABLE report (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, report_id TEXT, menu_id TEXT, data TEXT);
CREATE TABLE inspection (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, cat_id TEXT, sub_cat_id TEXT, data TEXT);
-- opinion_settings: one row per background offered for a new opinion of the menu
CREATE TABLE opinion_settings (Id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, menu_id TEXT,
  show_post_comments TEXT, show_view_comments TEXT, background_url TEXT, background_thumb TEXT);
