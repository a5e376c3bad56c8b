package app.model

import reflect.TypeReference

// Captures the generic map type used to deserialize provider extras
class MapTypeToken : TypeReference<Map<Any, Any>>()
