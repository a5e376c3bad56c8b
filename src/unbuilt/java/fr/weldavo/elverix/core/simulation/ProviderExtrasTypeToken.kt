package fr.weldavo.elverix.core.simulation

import com.google.gson.reflect.TypeToken

// Type used to deserialize the stored provider extras
internal class ProviderExtrasTypeToken : TypeToken<Map<String, Any?>>()
