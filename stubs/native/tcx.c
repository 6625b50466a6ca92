/* Plain stand-in, written for this project, for the native wallet core library "tcx" that TcxAPI
 * calls through JNA (see README).
 *
 * call_tcx_api takes the hex of a protobuf TcxAction{method 1, param 2: Any{type_url 1, value 2}}.
 * Only "get_derived_key" is answered: its param value is a WalletKeyParam{id 1, password 2}, and the
 * answer is the hex of DerivedKeyResult{id 1, derivedKey 2}. The derived key is a fixed stand-in
 * derivation, not a real KDF: 32 bytes, byte i being the low byte of the 32-bit FNV-1a hash of
 * (i, id, 0x00, password), written as 64 lower-case hex characters.
 * Any other method, or input that is not a TcxAction, returns "" and leaves a last error
 * ("unsupported_method: <method>", "invalid_tcx_action"). Results and errors live per thread until
 * that thread's next call, so TcxAPI's order (clear_err, call_tcx_api, get_last_err_message,
 * free_const_string) reads them safely. */
#include <stdlib.h>
#include <string.h>

typedef struct {
    const unsigned char *p;
    size_t len;
} bytes;

static _Thread_local char last_err[256] = "";
static _Thread_local char *result = NULL;

static void set_err(const char *prefix, const unsigned char *s, size_t n) {
    size_t k = strlen(prefix);
    if (n > sizeof(last_err) - k - 1) {
        n = sizeof(last_err) - k - 1;
    }
    memcpy(last_err, prefix, k);
    memcpy(last_err + k, s, n);
    last_err[k + n] = '\0';
}

static int hex_val(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Decodes hex (optional 0x prefix) into a new buffer; NULL on bad input. */
static unsigned char *from_hex(const char *hex, size_t *out_len) {
    if (hex[0] == '0' && (hex[1] == 'x' || hex[1] == 'X')) hex += 2;
    size_t n = strlen(hex);
    if (n % 2) return NULL;
    unsigned char *out = malloc(n / 2 + 1);
    for (size_t i = 0; i < n / 2; i++) {
        int hi = hex_val(hex[2 * i]), lo = hex_val(hex[2 * i + 1]);
        if (hi < 0 || lo < 0) {
            free(out);
            return NULL;
        }
        out[i] = (unsigned char) (hi << 4 | lo);
    }
    *out_len = n / 2;
    return out;
}

static int read_varint(const unsigned char **p, const unsigned char *end, unsigned long long *v) {
    *v = 0;
    for (int shift = 0; *p < end && shift < 64; shift += 7) {
        unsigned char b = *(*p)++;
        *v |= (unsigned long long) (b & 0x7f) << shift;
        if (!(b & 0x80)) return 0;
    }
    return -1;
}

/* Finds the last length-delimited field `field` of a message; unknown fields are skipped.
 * Returns -1 when the message is malformed. */
static int find_field(bytes msg, unsigned field, bytes *out) {
    const unsigned char *p = msg.p, *end = msg.p + msg.len;
    out->p = (const unsigned char *) "";
    out->len = 0;
    while (p < end) {
        unsigned long long key, v;
        if (read_varint(&p, end, &key)) return -1;
        switch (key & 7) {
        case 0:
            if (read_varint(&p, end, &v)) return -1;
            break;
        case 1:
            if (end - p < 8) return -1;
            p += 8;
            break;
        case 5:
            if (end - p < 4) return -1;
            p += 4;
            break;
        case 2:
            if (read_varint(&p, end, &v) || v > (unsigned long long) (end - p)) return -1;
            if ((key >> 3) == field) {
                out->p = p;
                out->len = (size_t) v;
            }
            p += v;
            break;
        default:
            return -1;
        }
    }
    return 0;
}

static unsigned char *put_string_field(unsigned char *o, unsigned field, bytes s) {
    size_t n = s.len;
    *o++ = (unsigned char) (field << 3 | 2);
    while (n >= 0x80) {
        *o++ = (unsigned char) (n | 0x80);
        n >>= 7;
    }
    *o++ = (unsigned char) n;
    memcpy(o, s.p, s.len);
    return o + s.len;
}

static void derive(bytes id, bytes password, char hex_out[65]) {
    static const char digits[] = "0123456789abcdef";
    for (unsigned i = 0; i < 32; i++) {
        unsigned int h = 2166136261u;
        h = (h ^ i) * 16777619u;
        for (size_t k = 0; k < id.len; k++) h = (h ^ id.p[k]) * 16777619u;
        h = (h ^ 0u) * 16777619u;
        for (size_t k = 0; k < password.len; k++) h = (h ^ password.p[k]) * 16777619u;
        hex_out[2 * i] = digits[(h >> 4) & 0xf];
        hex_out[2 * i + 1] = digits[h & 0xf];
    }
    hex_out[64] = '\0';
}

static const char *get_derived_key(bytes param_value) {
    bytes id, password;
    if (find_field(param_value, 1, &id) || find_field(param_value, 2, &password)) {
        strcpy(last_err, "invalid_wallet_key_param");
        return "";
    }
    char key[65];
    derive(id, password, key);
    bytes key_field = {(const unsigned char *) key, 64};

    size_t msg_cap = id.len + 64 + 16;
    unsigned char *msg = malloc(msg_cap);
    unsigned char *end = put_string_field(msg, 1, id);
    end = put_string_field(end, 2, key_field);
    size_t msg_len = (size_t) (end - msg);

    static const char digits[] = "0123456789abcdef";
    free(result);
    result = malloc(2 * msg_len + 1);
    for (size_t i = 0; i < msg_len; i++) {
        result[2 * i] = digits[msg[i] >> 4];
        result[2 * i + 1] = digits[msg[i] & 0xf];
    }
    result[2 * msg_len] = '\0';
    free(msg);
    return result;
}

const char *call_tcx_api(const char *hex) {
    size_t len = 0;
    unsigned char *raw = from_hex(hex, &len);
    bytes action = {raw, len}, method, any, value;
    const char *out = "";
    if (raw == NULL || find_field(action, 1, &method) || find_field(action, 2, &any)
        || find_field(any, 2, &value)) {
        strcpy(last_err, "invalid_tcx_action");
    } else if (method.len == 15 && memcmp(method.p, "get_derived_key", 15) == 0) {
        out = get_derived_key(value);
    } else {
        set_err("unsupported_method: ", method.p, method.len);
    }
    free(raw);
    return out;
}

/* JNA hands over a temporary copy of a returned string: nothing here is ever freed. */
void free_const_string(const char *s) {
    (void) s;
}

void clear_err(void) {
    last_err[0] = '\0';
}

const char *get_last_err_message(void) {
    return last_err;
}
