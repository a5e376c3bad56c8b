package app.model

import com.google.gson.reflect.TypeToken

// Captures the generic map type used to deserialize provider extras
class MapTypeToken : TypeToken<Map<Any, Any>>()
