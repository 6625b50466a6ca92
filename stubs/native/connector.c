/* Plain stand-in, written for this project, for the imKey connector library that HardWalletAPI
 * calls through JNA (see README). A request (hex) goes to the device as one APDU through the Sender
 * that the app registered; the device's answer is the result. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef const char *(*send_apdu_fn)(const char *apdu, int timeout);

#define APDU_TIMEOUT_MS 20000
/* HardWalletAPI.sendApdu answers with this prefix when the link failed. */
#define COMMUNICATION_ERROR "communication_error"

static send_apdu_fn sender = NULL;
static char last_err[512] = "";
/* The last answer, ours: the Sender's string lives only until the JVM collects it. */
static char *answer = NULL;

void set_callback(send_apdu_fn callback) {
    sender = callback;
}

static const char *keep(const char *s) {
    char *copy = strdup(s != NULL ? s : "");
    if (copy == NULL) {
        snprintf(last_err, sizeof last_err, "out_of_memory");
        return "";
    }
    free(answer);
    answer = copy;
    return answer;
}

const char *call_imkey_api(const char *hex) {
    if (sender == NULL) {
        snprintf(last_err, sizeof last_err, "%s_no_sender", COMMUNICATION_ERROR);
        return "";
    }
    const char *res = keep(sender(hex, APDU_TIMEOUT_MS));
    if (strncmp(res, COMMUNICATION_ERROR, strlen(COMMUNICATION_ERROR)) == 0) {
        snprintf(last_err, sizeof last_err, "%s", res);
        return "";
    }
    return res;
}

void imkey_clear_err(void) {
    last_err[0] = '\0';
}

const char *imkey_get_last_err_message(void) {
    return last_err;
}

/* JNA hands over a temporary copy of a returned string: nothing here is ever freed. */
void imkey_free_const_string(const char *s) {
    (void) s;
}
