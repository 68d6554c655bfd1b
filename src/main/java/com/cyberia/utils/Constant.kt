package com.cyberia.utils

/**
 * These keys are var, so a reassignment anywhere changes them for every reader in the process.
 */
var DARK_MODE = "dark_mode"

var FROM_SETTING = "from_setting"

var WITHOUT_SELECT_LANGUAGE = "without_select_language"

var AUTH_STATE = "auth_state"

var FROM_INTRO = "from_intro"

var MAIL_LIST = "mail_list"

/**
 * This is process-wide mutable state, not a key.
 */
var IS_SPLASH_SCREEN = false

/**
 * Preference key. Changing its value leaves any name saved under the old key unread.
 */
const val PREF_ACCOUNT_NAME = "accountName"

const val ALL_ACCOUNT_YAHOO = "ALL_ACCOUNT_YAHOO"

const val LANGUAGE = "language"

const val LANGUAGE_NAME = "language_name"

const val FIRST_TIME = "first_time"

const val UNIT_NAME = "unit_name"

const val RATE_DONE = "rate_done"

const val SHOW_AD = "show_ad"

// Request codes for starting activities and permissions
const val REQUEST_ACCOUNT_PICKER = 1000
/**
 * Codes 1000 to 1005 must stay distinct so that each result can be matched to the request that
 * started it.
 */
const val REQUEST_AUTHORIZATION = 1001
const val REQUEST_GOOGLE_PLAY_SERVICES = 1002
const val REQUEST_PERMISSION_GET_ACCOUNTS = 1003
const val RC_AUTH = 1004
const val YAHOO_AUTH_REQUEST_CODE = 1005

/**
 * Sender and receiver must use the same constant. Changing a value breaks extras written under the
 * old key.
 */
const val PLATFORM = "PLATFORM"          //Intent Constant
const val IS_FROM = "is_from"            //Intent Constant
const val GOOGLE = "Google"              //Intent Constant
const val OUTLOOK = "Outlook"            //Intent Constant
const val YAHOO = "Yahoo"                //Intent Constant
const val TEMP_YAHOO_MAIL = "TEMP_YAHOO_MAIL"  //Intent Constant
const val TEMP_YAHOO_PASSWORD = "TEMP_YAHOO_PASSWORD"  //Intent Constant
const val MICROSOFT_ACCESS_TOKEN = "MICROSOFT_ACCESS_TOKEN"    //Intent Constant
const val REPLY = "REPLY"                //Intent Constant
const val REPLY_ALL = "REPLY_ALL"        //Intent Constant
const val FORWARD = "FORWARD"            //Intent Constant

const val ORIGINAL_SENDER = "ORIGINAL_SENDER"     //Intent Constant
const val ORIGINAL_RECIPIENTS = "ORIGINAL_RECIPIENTS"   //Intent Constant
const val ORIGINAL_SUBJECT = "ORIGINAL_SUBJECT"         //Intent Constant
const val ORIGINAL_BODY_TEXT = "ORIGINAL_BODY_TEXT"     //Intent Constant

const val YAHOO_SENDER_NAME = "YAHOO_SENDER_NAME"   //Intent Constant
const val YAHOO_SENDER_MAIL = "YAHOO_SENDER_MAIL"   //Intent Constant
const val YAHOO_TO = "YAHOO_TO"                     //Intent Constant
const val YAHOO_ATTACHMENT = "YAHOO_ATTACHMENT"     //Intent Constant
const val YAHOO_TITLE = "YAHOO_TITLE"               //Intent Constant
const val YAHOO_DESCRIPTION = "YAHOO_DESCRIPTION"   //Intent Constant
const val YAHOO_MAIL_DATE = "YAHOO_MAIL_DATE"       //Intent Constant
const val FLAG_PARENT_FOLDER_ID = "FLAG_PARENT_FOLDER_ID"      //folder Id of flag yahoo
const val ARCHIVE_PARENT_FOLDER_ID = "ARCHIVE_PARENT_FOLDER_ID"      //folder Id of Archive yahoo
const val SPAM_PARENT_FOLDER_ID = "SPAM_PARENT_FOLDER_ID"      //folder Id of Spam yahoo


const val OUTLOOK_CONTENT_TYPE = "OUTLOOK_CONTENT_TYPE"     //Intent Constant
const val OUTLOOK_CONTENT = "OUTLOOK_CONTENT"
const val OUTLOOK_SENDER_MAIL = "OUTLOOK_SENDER_MAIL"
const val OUTLOOK_MAIL_DATE = "OUTLOOK_MAIL_DATE"
const val OUTLOOK_MESSAGE_ID = "OUTLOOK_MESSAGE_ID"
const val OUTLOOK_SENDER_NAME = "OUTLOOK_SENDER_NAME"
const val OUTLOOK_TITLE = "OUTLOOK_TITLE"

const val TO_ADDRESS = "TO_ADDRESS"            //Intent Constant
const val CC_ADDRESS = "CC_ADDRESS"            //Intent Constant
const val BCC_ADDRESS = "BCC_ADDRESS"          //Intent Constant
const val SUBJECT = "SUBJECT"                  //Intent Constant
const val MESSAGE = "MESSAGE"                  //Intent Constant
const val IS_SENDING = "IS_SENDING"            //Intent Constant

/**
 * It stays outside 1000 to 1005 so it cannot collide with the request codes above.
 */
const val REQUEST_READ_CONTACTS_PERMISSION = 302          // Activity request codes

/**
 * These two view types must differ so that item rows and loading rows get their own holders.
 */
const val VIEW_TYPE_ITEM = 0
const val VIEW_TYPE_LOADING = 1

// OneSignal app id
const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

var pToken = ""
