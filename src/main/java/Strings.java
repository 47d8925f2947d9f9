/**
 * Shared constants: the three edge-behaviour codes that Pet compares with its edge modes, and all
 * user-facing texts. The fields are static but not final, so any reassignment is seen by every
 * reader. The MIDlet appends the two help texts to its help form and uses labelBack for its back
 * command. formatDuration places the unit letters after each number.
 */
final class Strings {

	// Verhalten am Bildschirmrand
	static short EDGE_IGNORE = 0,EDGE_WRAP = 1,EDGE_BOUNCE = 2;

	// Texte des Handbuches
	static String helpIntro = "Внимание! Ваш телефон заражен! Из маленького червячка вырастет настоящий монстр. Заботься о нем. Используй еду и подарки чтоб улутшить жизнь вашему питомцу. Ласкай его, или напрягай, но помни, это скажецо на сутьбе вашего телефона))";	static String helpStats = "Эти 4 колонки показывают уровень еды, розвлечения, здоровья и уровня развития. Игра продолжается, даже когда она выключена, так что не забывайте о вашем монстре.";
	/**
	 * Label of the back command that returns from the help form to the canvas.
	 */
	static String labelBack = "назад";

	// Sonstige Texte und Zeichen
	// Abkuerzungen
	static String eatenText = "ням-ням"; // Essen
	// Tage
	// Stunden
	// Minuten
	// Sekunden
	static String textAge = "Возраст", unitDay = "d", unitHour = "h", unitMinute ="m", unitSecond = "s";	/** * Gegenstaende */
	/**
	 * Display names for stats and items, shown exactly as written.
	 */
	static String fullnessLabel = "еда", energyLabel = "развлечение", snackName = "яблоко", mealName = "мясо",
	treatName = "банан", healingFoodName = "витаминки", toyName = "мяч", tonicName = "След ур.", giftName = "сюрприз",
	flyingItemName = "бумажный самолетик", floatingItemName = "шарик", rareFloatingItemName = "ракета", thirdToyName = "машина", riskyItemName = "бомба";
	static String secondToyName = "медвежонок", pickyFoodName = "кокос", textObject = "обьект", textAction = "Действие", textOptions = "oпции";	/** * Handlungshinweise */
	/**
	 * Hint texts; each keeps its own brackets.
	 */
	static String hintLeft = "<вали налево>", hintRight = "<вали направо>",	hintStroke = "(ласкать)", hintDilute = "(дразнить)", hintSnuggle = "(напряг)",	hintWipe = "(убрать)", hintWork = "(переработать)",	hintSleep = "<иди спать>";	/** * Menue */
	static String menuSaveExit = "сохран. и выход", menuInfo = "инфо", menuHelp ="помощь", menuRecords = "рекорды";	/** * Nachrichten */
	static String menuExit = "рестарт", textPlsRestart = "pls restart",textDone = "сбито!", textNoEnergy = "энергия на нуле", textUnavailable ="не доступно";
	static String textAllClean = "Все чисто", textVery = "очень", textNo = "нет",textNothingToDo = "нечего перерабатывать";
	/**
	 * The single space is kept as a field so that texts can be joined through it.
	 */
	static String textPff = "pff", textMonsterGrows = "твой монст растет", textMonsterDies = "твой монст умер", textAndAlive = "и жив",
			textSpace = " ", textRestartHint = "5=рестарт", textLife = "жизни", textLevel = "Уровень", textDevelops = "розвиватся";
	static String textZzz = "zzzzZZ", textNoTeniks = "нет тиэйчикс", textWahh = "вах!!", textNothing = "нечего";
}
