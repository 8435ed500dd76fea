/*
 * Holds the game's player rules as five static string segments, built once during class
 * initialization by splicing the game title into fixed rule wording, alongside an unset
 * three-dimensional short array; nothing here runs per call, so all the work happens when the
 * class first loads.
 */
package unnamed;

/**
 * Static fields initialize in textual order, so gameTitle must stay declared above ruleTexts;
 * moved below, each concatenation would read null and the rules would contain the word "null"
 * wherever the title belongs. Because gameTitle is not final and the segments are built only once,
 * reassigning it later leaves ruleTexts unchanged. The segments split the rules as follows: the
 * first holds sections one to three, the second section four items 1 to 4, the third the twelve
 * banned-content clauses plus item 5, the fourth section five, and the fifth sections six to
 * eight. Each segment ends with a newline.
 */
public final class LoginScreen {
    // 游戏名称
    private static String gameTitle = "《帝王.三国》";
    /**
     * The declaration has no initializer, so this stays null until something assigns it, and any
     * reader must allocate it or check for null before indexing its three levels.
     */
    private static short[][][] tileGrid;

    // 玩家规则条文，分段存放
    private static String[] ruleTexts =  {

            "一、账号管理规则：\n" +
                    "1、玩家游戏中使用的君主名、封地名、军团名、将领名等自定义命名均不得使用违反国家法规或带侮辱性的词语；" +
                    "\n" +
                    "2、所有注册账号只可用于玩家进行正常的游戏，用户不得对游戏进行恶意攻击或破坏，" + gameTitle + "官方有权对任何不符合游戏规则的账号进行封号和删除；\n" +

                    "二、游戏漏洞规则：\n" +
                    "1、" + gameTitle + "官方鼓励玩家报告游戏中出现的问题和漏洞，一经证实将有机会获得官方的奖励；\n" +
                    "2、所有利用游戏中的漏洞进行非法牟利或恶意攻击的行为被严格禁止，一经发现，账号将被处以回档、封号、删号等处罚；\n" +
                    "3、对于可能导致严重影响游戏平衡性的重大问题，"+gameTitle + "官方有权进行修正，回档或停止服务器运行；\n" +

                    "三、游戏辅助工具规则：\n" +
                    "1、本游戏禁止采用非官方提供的游戏辅助工具，由此带来的任何后果由玩家自己负责；\n" +
                    "2、"+gameTitle + "官方保留对采用游戏辅助工具进行游戏的账号的处置权；\n",

            "四、游戏行为准则：\n" +
                    "1、同意并按照" + gameTitle +"官方不定时发布、变更和修改的本玩家规则及其他规则，接受并使用我们的产品和服务，玩家不得通过不正当的手段或其他不公平的手段使用我们的产品和服务，或参与我们活动；\n" +
                    "2、玩家不得干扰官方正常得提供产品和服务，包括但不限于：\n" +
                    "（1）攻击、侵入官方网站、游戏、论坛服务器或使服务器过载；\n" +
                    "（2）破解、修改官方提供的游戏程序；\n" +
                    "（3）攻击、侵入官方的游戏服务器或游戏服务器端程序或使游戏服务器过载；\n" +
                    "（4）制作、发布、传播任何形式的妨碍游戏公平性的辅助工具或程序（外挂）；\n" +
                    "（5）利用程序的漏洞和错误（BUG）破坏游戏的正常或传播该漏洞或者错误（BUG）；\n" +
                    "（6）使用不合理的行为干扰或阻碍他人使用我们所提供的产品和服务。\n" +
                    "3、玩家必须保管好自己的账号和密码，由于玩家个人的原因导致账号和密码泄露而造成的后果均将由该玩家自行承担；\n" +
                    "4、玩家需对自己账号中的所有活动和时间负责。须遵守有关互联网信息发布的有关法律、法规及通常适用的互联网一般道德和利益的规范，玩家将自行承担其所发布的信息内容的责任。特别的，玩家不得发布下列内容：\n",

            "(1) 反对宪法所确定的基本原则的；\n" +
                    " (2) 危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；\n" +
                    " (3) 损害国家荣誉和利益的；\n" +
                    " (4) 煽动民族仇恨、民族歧视，破坏民族团结的； \n" +
                    "(5) 破坏国家宗教政策，宣扬邪教和封建迷信的； \n" +
                    "(6) 散布谣言，扰乱社会秩序，破坏社会稳定的； \n" +
                    "(7) 散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的； \n" +
                    "(8) 侮辱或者诽谤他人，侵害他人合法权益的； \n" +
                    "(9) 含有法律、行政法规禁止的其他内容的信息。 \n" +
                    "(10) 侵犯任何第三者运营团队的知识产权，版权或公众/私人习惯的。\n" +
                    "(11) 违反任何人文道德、风俗习惯的。\n" +
                    "(12) 任何形式的未经"+gameTitle+"允许的广告都是不允许的。\n" +
                    "5、玩家的游戏账号、游戏角色，以及与官方产品相关的论坛昵称不得包含本规则第四条第5款所禁止发布的内容。\n",


            "五、惩罚规则：\n" +
                    "a、警告：即对违规玩家进行警告。\n" +
                    "b、禁言：即禁止违规玩家发言的权利；\n" +
                    "c、剥夺：即剥夺违规玩家的所有非法所得；\n" +
                    "d、削弱：即削弱违规玩家的包括生产和战争在内的能力；\n" +
                    "e、封号：即封闭违规玩家的账号；\n" +
                    "f、删号：即删除违规玩家的账号；\n" +
                    "g、玩家对惩罚如有解释或意见，可以在游戏内给客服发邮件进行说明。\n",

            "六、服务中断、停止和变更的说明\n" +
                    "发生下列情形之一时，官方有权中断、停止或变更其所提供的服务，对于因此而产生的困扰、不便或损失，官方不承担任何责任；\n" +
                    "1、定期检查或施工，软硬件更新等，即暂停服务，官方将尽快完成维修、维护工作。\n" +
                    "2、服务器遭到任何形式的破坏，无法正常运作。\n" +
                    "3、网络线路或其他导致玩家通过Internet连接到游戏服务器的动作发生滞碍等情形。\n" +
                    "4、自然灾害等不可抗力的因素。\n" +
                    "5、在紧急情况之下为维护国家安全或其他会危及第三者人身安全时。\n" +
                    "6、发生突发性软硬件设备与电子通信设备故障时。\n" +

                    "七、知识产权 \n" +
                    "官方所提供的产品和服务仅供玩家个人及非商业目的使用。与产品和服务有关的全部信息、资料、技术（包括相关的软件）的着作权、专利权、商标、商业秘密、其他知识产权、所有权或其他权利，均为官方或其权利人的合法授权，不得对任何该信息、资料、软件和服务进行修改、拷贝、散步、传送、展示、执行、复制、发型、授权、制作衍生着作、转移或销售。如果玩家未遵守本条款的上述规定，官方可立即终止向其提供产品和服务，玩家同时必须销毁任何获得的上述信息、资料、软件或产品。\n" +
                    "八、游戏规则的解释、更改和添加本规则的解释、效力及适用以中华人民共和国法律为依据。如果本协议的任何内容与法律相抵触，应以法律为准。在此前提下，"+gameTitle+"官方保留解释、更改和添加游戏规则的权利，规则解释、更改和添加自公布之时起生效。请玩家时刻注意本规则。\n"
    };


}
