// Stands in for the app's itinerary resolver server (its own REST API, not to be had here): the named places it answers with.
package resolverserver

internal data class Place(
    val name: String,
    val type: String,
    val latitude: Double,
    val longitude: Double,
    val fullAddress: String,
    val neighborhood: String?,
    val postcode: String,
    val city: String,
    val region: String
)

private const val IDF = "Île-de-France"
private const val ARA = "Auvergne-Rhône-Alpes"

internal val places = listOf(
    Place("Tour Eiffel", "poi", 48.85837, 2.29448, "Tour Eiffel, 5 Avenue Anatole France, 75007 Paris, France", "Gros-Caillou", "75007", "Paris", IDF),
    Place("Musée du Louvre", "poi", 48.86061, 2.33764, "Musée du Louvre, Rue de Rivoli, 75001 Paris, France", "Saint-Germain-l'Auxerrois", "75001", "Paris", IDF),
    Place("Cathédrale Notre-Dame de Paris", "poi", 48.85296, 2.34990, "Cathédrale Notre-Dame de Paris, 6 Parvis Notre-Dame, 75004 Paris, France", "Notre-Dame", "75004", "Paris", IDF),
    Place("Arc de Triomphe", "poi", 48.87378, 2.29504, "Arc de Triomphe, Place Charles de Gaulle, 75008 Paris, France", "Champs-Élysées", "75008", "Paris", IDF),
    Place("Avenue des Champs-Élysées", "street", 48.86980, 2.30780, "Avenue des Champs-Élysées, 75008 Paris, France", "Champs-Élysées", "75008", "Paris", IDF),
    Place("Basilique du Sacré-Cœur", "poi", 48.88672, 2.34310, "Basilique du Sacré-Cœur, 35 Rue du Chevalier de la Barre, 75018 Paris, France", "Clignancourt", "75018", "Paris", IDF),
    Place("Place de la Bastille", "street", 48.85321, 2.36913, "Place de la Bastille, 75011 Paris, France", "Roquette", "75011", "Paris", IDF),
    Place("Gare de Lyon", "poi", 48.84430, 2.37440, "Gare de Lyon, Place Louis-Armand, 75012 Paris, France", "Quinze-Vingts", "75012", "Paris", IDF),
    Place("Rue de Rivoli", "street", 48.85950, 2.34730, "Rue de Rivoli, 75001 Paris, France", "Les Halles", "75001", "Paris", IDF),
    Place("Jardin du Luxembourg", "poi", 48.84620, 2.33720, "Jardin du Luxembourg, Rue de Médicis, 75006 Paris, France", "Odéon", "75006", "Paris", IDF),
    Place("Centre Pompidou", "poi", 48.86064, 2.35224, "Centre Pompidou, Place Georges-Pompidou, 75004 Paris, France", "Saint-Merri", "75004", "Paris", IDF),
    Place("Place de la Concorde", "street", 48.86561, 2.32121, "Place de la Concorde, 75008 Paris, France", "Madeleine", "75008", "Paris", IDF),
    Place("Place Bellecour", "street", 45.75780, 4.83200, "Place Bellecour, 69002 Lyon, France", "Bellecour", "69002", "Lyon", ARA),
    Place("Basilique Notre-Dame de Fourvière", "poi", 45.76228, 4.82245, "Basilique Notre-Dame de Fourvière, 8 Place de Fourvière, 69005 Lyon, France", "Fourvière", "69005", "Lyon", ARA),
    Place("Hôtel de Ville de Lyon", "poi", 45.76760, 4.83640, "Hôtel de Ville de Lyon, 1 Place de la Comédie, 69001 Lyon, France", "Terreaux", "69001", "Lyon", ARA),
    Place("Gare de Lyon-Part-Dieu", "poi", 45.76060, 4.85960, "Gare de Lyon-Part-Dieu, 5 Place Charles Béraudier, 69003 Lyon, France", "Part-Dieu", "69003", "Lyon", ARA),
    Place("Parc de la Tête d'Or", "poi", 45.77790, 4.85210, "Parc de la Tête d'Or, Boulevard des Belges, 69006 Lyon, France", "Brotteaux", "69006", "Lyon", ARA),
    Place("Rue de la République", "street", 45.76200, 4.83580, "Rue de la République, 69002 Lyon, France", "Cordeliers", "69002", "Lyon", ARA),
    Place("Place des Terreaux", "street", 45.76750, 4.83390, "Place des Terreaux, 69001 Lyon, France", "Terreaux", "69001", "Lyon", ARA),
    Place("Rue Saint-Jean", "street", 45.76250, 4.82720, "Rue Saint-Jean, 69005 Lyon, France", "Vieux Lyon", "69005", "Lyon", ARA)
)
